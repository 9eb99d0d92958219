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
    private val video = File("src/main/assets/videos/test_MV.mp4").readBytes()

    private fun uri(name: String) = Uri.parse("content://$authority/videos/$name")

    @Test
    fun queryLocatesTheVideo() {
        resolver.query(uri("test"), null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("test", it.getString(it.getColumnIndexOrThrow("txtExerciseName")))
            assertEquals("test_MV.mp4", it.getString(it.getColumnIndexOrThrow("txtVideoName")))
            assertTrue(it.getLong(it.getColumnIndexOrThrow("intOffset")) > 0)
            assertEquals(video.size.toLong(), it.getLong(it.getColumnIndexOrThrow("intLength")))
        }
        assertThrows(FileNotFoundException::class.java) { resolver.query(uri("missing"), null, null, null, null) }
    }

    @Test
    fun openFileReadsTheVideoAtItsOffset() {
        val row = resolver.query(uri("test"), null, null, null, null)!!
        row.moveToFirst()
        val offset = row.getLong(row.getColumnIndexOrThrow("intOffset"))
        val bytes = ByteBuffer.allocate(row.getInt(row.getColumnIndexOrThrow("intLength")))
        row.close()
        resolver.openFileDescriptor(uri("test"), "r")!!.use {
            FileInputStream(it.fileDescriptor).channel.read(bytes, offset)
        }
        assertArrayEquals(video, bytes.array())
        assertThrows(FileNotFoundException::class.java) { resolver.openFileDescriptor(uri("missing"), "r") }
    }

    @Test
    fun getTypeAnswersFoundOnlyForAuthority2() {
        assertEquals("not found", resolver.getType(uri("test")))
        val provider = resolver.acquireContentProviderClient(authority)!!.localContentProvider as YAYOGVideoProvider
        val uri = Uri.Builder().scheme("content").authority(provider.AUTHORITY2).appendPath("test").build()
        assertEquals("found", provider.getType(uri))
    }
}
