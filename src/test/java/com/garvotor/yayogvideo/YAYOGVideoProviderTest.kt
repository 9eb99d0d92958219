/*
 * Tests a content provider that serves bundled video assets. A query on a videos URI returns one
 * row giving the exercise name, the video file name, a byte offset and a length. Opening the same
 * URI gives a descriptor whose bytes at that offset are the video. Expected content comes from the
 * asset file read straight from disk, and unknown names must raise FileNotFoundException.
 */
package com.garvotor.yayogvideo

import android.net.Uri
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.nio.ByteBuffer

// Calls the provider as a client app does: through a ContentResolver, which finds it by the manifest.
@RunWith(RobolectricTestRunner::class)
class YAYOGVideoProviderTest {
    private val authority = "com.garvotor.yayogvideo.yayogvideoprovider"
    private val resolver = RuntimeEnvironment.getApplication().contentResolver
    /**
     * Read from the source tree, not through the provider, so it is an independent expected value
     * for both content and length.
     */
    private val video = File("src/main/assets/videos/test_MV.mp4").readBytes()

    private fun uri(name: String) = Uri.parse("content://$authority/videos/$name")

    @Test
    fun queryLocatesTheVideo() {
        resolver.query(uri("test"), null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("test", it.getString(it.getColumnIndexOrThrow("txtExerciseName")))
            assertEquals("test_MV.mp4", it.getString(it.getColumnIndexOrThrow("txtVideoName")))
            // A positive offset means the video does not start at byte zero of the file the
            // provider's descriptor opens.
            assertTrue(it.getLong(it.getColumnIndexOrThrow("intOffset")) > 0)
            assertEquals(video.size.toLong(), it.getLong(it.getColumnIndexOrThrow("intLength")))
        }
        assertThrows(FileNotFoundException::class.java) { resolver.query(uri("missing"), null, null, null, null) }
        // Robolectric's openFd keeps a descriptor of its own even once closed; query must keep no more.
        fun opened(action: () -> Unit): Int {
            // The entries under /proc/self/fd are this process's open descriptors, so the
            // difference counts what the action leaves open.
            val before = File("/proc/self/fd").list()!!.size
            action()
            return File("/proc/self/fd").list()!!.size - before
        }
        // Equal counts mean query leaves nothing open beyond what openFd itself leaves.
        assertEquals("query closes the asset",
            opened { RuntimeEnvironment.getApplication().assets.openFd("videos/test_MV.mp4").close() },
            opened { resolver.query(uri("test"), null, null, null, null)!!.close() })
    }

    @Test
    fun openFileReadsTheVideoAtItsOffset() {
        val row = resolver.query(uri("test"), null, null, null, null)!!
        row.moveToFirst()
        val offset = row.getLong(row.getColumnIndexOrThrow("intOffset"))
        // The buffer is exactly intLength bytes, so a wrong length makes the array comparison
        // fail.
        val bytes = ByteBuffer.allocate(row.getInt(row.getColumnIndexOrThrow("intLength")))
        row.close()
        resolver.openFileDescriptor(uri("test"), "r")!!.use {
            // Positional read from the reported offset; a single call must fill the buffer for the
            // comparison to pass.
            FileInputStream(it.fileDescriptor).channel.read(bytes, offset)
        }
        assertArrayEquals(video, bytes.array())
        assertThrows(FileNotFoundException::class.java) { resolver.openFileDescriptor(uri("missing"), "r") }
    }

    @Test
    fun getTypeFindsTheProvidersUris() {
        // The provider's getType answers with plain strings, not MIME types.
        assertEquals("found", resolver.getType(Uri.parse("content://$authority/test")))
        assertEquals("not found", resolver.getType(Uri.parse("content://$authority")))
    }
}
