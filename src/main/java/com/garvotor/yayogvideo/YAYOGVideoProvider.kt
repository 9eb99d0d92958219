/*
 * Serves exercise videos packaged as assets under "videos/", where the last URI path segment plus
 * "_MV.mp4" names the file. query reports where that file's bytes sit within the descriptor's
 * underlying file, as an offset and a length, and openFile hands out that descriptor. Callers
 * therefore need both calls: openFile for the descriptor, query to know where to seek and how much
 * to read. The URI matcher is filled in onCreate and read only by getType; writes are no-ops.
 */
package com.garvotor.yayogvideo

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.util.Log

import java.io.FileNotFoundException

class YAYOGVideoProvider() : ContentProvider() {

    val EXPANSION_APK_VERSION = 1;
    val AUTHORITY = "com.garvotor.yayogvideo.yayogvideoprovider"
    val AUTHORITY_URI = "content://com.garvotor.yayogvideo.yayogvideoprovider"
    private val CONTENT_URI = Uri.parse("content://" + AUTHORITY)
    private val LENTITEM_LIST = 1
    private val LENTITEM_ID = 2
    /**
     * Starts empty and is filled only by initUriMatcher in onCreate, so getType sees no registered
     * patterns until onCreate has run.
     */
    private val URI_MATCHER: UriMatcher = UriMatcher(UriMatcher.NO_MATCH)


    override fun onCreate(): Boolean {
        initUriMatcher()

        return true
    }


    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {


        val videoName = uri.lastPathSegment

        if (context != null) {
            var apkContext = context!!.createPackageContext("com.garvotor.yayogvideo", 0);

            val assetManager = apkContext.getAssets()
            // Nothing here catches the exception openFd throws when the asset is missing, so it
            // reaches the caller.
            var assetFileDescriptor = assetManager.openFd("videos/" + videoName + "_MV.mp4")

            // These are read before close because the cursor keeps only the numbers, not the
            // descriptor.
            var startOffset = assetFileDescriptor.startOffset;
            var fileLength = assetFileDescriptor.length;
            assetFileDescriptor.close()

            var columnNames = arrayOf("txtExerciseName", "txtVideoName", "intOffset", "intLength");
            val matrixCursor = MatrixCursor(columnNames);
            matrixCursor.addRow(arrayOf(videoName, videoName + "_MV.mp4", startOffset, fileLength))

            return matrixCursor
        }


        // A provider with no context yields no cursor.
        return null
    }

    @Throws(FileNotFoundException::class)
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {


        // Throws NullPointerException when the URI has no path segments.
        val videoName = uri.lastPathSegment!! + "_MV.mp4"

        if (context != null) {
            var apkContext = context!!.createPackageContext("com.garvotor.yayogvideo", 0);

            val assetManager = apkContext.getAssets()
            try {
                var assetFileDescriptor = assetManager.openFd("videos/" + videoName)
                // This descriptor covers the whole file containing the asset, so readers must skip
                // intOffset bytes and read intLength bytes as reported by query.
                return assetFileDescriptor.parcelFileDescriptor

            } catch (e: Exception) {
                Log.d("lslog", "file stream problem " + e)
            }
        }


        // The base ContentProvider implementation throws FileNotFoundException.
        return super.openFile(uri, mode)
    }

    private fun initUriMatcher() {

        // Each "*" matches exactly one path segment of any text.
        URI_MATCHER.addURI(AUTHORITY, "*", 101)
        URI_MATCHER.addURI(AUTHORITY, "/*", 102)
        URI_MATCHER.addURI(AUTHORITY, "/videos/*", 103)

        URI_MATCHER.addURI(AUTHORITY, "videos", 106)
        URI_MATCHER.addURI(AUTHORITY, "videos/*", 107)
        URI_MATCHER.addURI(AUTHORITY, "/videos", 108)
        URI_MATCHER.addURI(AUTHORITY, "/videos/*", 109)
        URI_MATCHER.addURI(AUTHORITY, "/videos/test", 110)
    }



    //gets mime type
    override fun getType(uri: Uri): String? {

        // UriMatcher returns NO_MATCH (-1) when no registered pattern fits, which lands in the
        // final "not found" branch.
        val match = URI_MATCHER.match(uri)

        // Only match codes 101 to 103 yield "found"; the codes 106 to 110 fall through to
        // "not found".
        return if (match == LENTITEM_LIST) {
            "vnd.android.cursor.dir/vnd.cpsample.lentitems"
        } else if (match == LENTITEM_ID) {
            "not found"
        } else if (match == 100) {
            "found"

        } else if ((match == 101) || (match == 102) || (match == 103)) {
            "found"
        } else {
            "not found"
        }

    }

    //standard functions to override
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        // Nothing is ever deleted, inserted or updated; callers always get 0 or null back.
        return 0
    }

    override fun insert(uri: Uri, contentValues: ContentValues?): Uri? {
        return null
    }

    override fun update(uri: Uri, contentValues: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }
}
