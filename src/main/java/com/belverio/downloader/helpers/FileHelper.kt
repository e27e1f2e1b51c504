/*
 * Resolves a content or file Uri to a File on disk. getFile picks a branch by the Uri's authority
 * or scheme, then turns document ids into paths or media-store queries. getDataColumn reads the
 * _data column of the first row a query returns. Any exception in getFile falls back to that query
 * on the original Uri, and an exception from the fallback itself reaches the caller.
 */
package com.belverio.downloader.helpers

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import androidx.core.net.toFile
import java.io.File

class FileHelper(
        private val context: Context,
        private val uri: Uri
) {


    fun getFile(): File? {
        try {
            var filePath: File? = null
            // Read only by the document branches: it throws for any other URI, e.g. file://.
            val documentId by lazy { DocumentsContract.getDocumentId(uri) }
            if (isExternalStorageDocument()) {
                // An id such as primary:Download/a.mp4 splits into primary and Download/a.mp4,
                // giving the external storage directory plus /Download/a.mp4. An id of just
                // primary: loses its empty tail, so split[1] throws and the catch takes over.
                val split = documentId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                return if ("primary".equals(split[0], ignoreCase = true)) {
                    File(Environment.getExternalStorageDirectory().toString() + "/" + split[1])
                } else {
                    filePath

                }
            } else if (isDownloadsDocument()) {
                if (documentId.startsWith("raw:")) {
                    // A raw: id carries the absolute path after the four-character prefix.
                    return File(documentId.substring(4))
                }
                // Other download ids must be numeric; a non-numeric id makes Long.valueOf throw
                // and lands in the catch.
                val contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"),
                        java.lang.Long.valueOf(documentId)
                )
                return getDataColumn(contentUri, null, null)
            } else if (isMediaDocument()) {
                val split = documentId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val type = split[0]

                // Only video ids are resolved; ids such as image:12 or audio:3 return null.
                val contentUri = when (type) {
                    "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    else -> null
                }
                return if (contentUri != null)
                    getDataColumn(
                            contentUri,
                            "_id=?",
                            arrayOf(split[1])
                    )
                else filePath
            } else if ("content".equals(uri.scheme, ignoreCase = true)) {

                // For these URIs the last path segment is used as the file path itself.
                return if (isGooglePhotosUri()) File(uri.lastPathSegment)
                else getDataColumn(uri, null, null)
            } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                filePath = uri.toFile()
            }
            // Null for any scheme other than content and file.
            return filePath
        } catch (e: Exception) {
            // Any failure retries with a direct _data query on the URI.
            return getDataColumn(uri, null, null)
        }
    }

    private fun getDataColumn(
            uri: Uri,
            selection: String?,
            selectionArgs: Array<String>?
    ): File? {
        var file: File? = null
        val column = "_data"
        val projection = arrayOf(column)
        val cursor = context.contentResolver.query(
                uri, projection, selection, selectionArgs,
                null
        )
        cursor?.use {
            // Returns null when the provider gives no cursor or no rows, and getColumnIndexOrThrow
            // throws if the result has no _data column.
            if (it.moveToFirst()) {
                val columnIndex = it.getColumnIndexOrThrow(column)
                file = File(it.getString(columnIndex))
            }
        }
        return file
    }

    private fun isExternalStorageDocument(): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    private fun isDownloadsDocument(): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    private fun isMediaDocument(): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    private fun isGooglePhotosUri(): Boolean {
        return "com.google.android.apps.photos.content" == uri.authority
    }
}
