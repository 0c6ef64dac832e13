/*
 * Resolves a picked Uri to a file-system path. A file Uri gives its own path, and an
 * external-storage document is joined onto the external storage root. A media document is looked
 * up by id in the matching MediaStore table, and any other Uri is queried directly for its DATA
 * column. Null comes back when an argument is null or the query finds no row.
 */
package com.braverix.speechtotext.utils

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

/**
 * Turns a picked content Uri into a file path.
 */
object ContentUtil {

    fun getPath(context: Context?, uri: Uri?): String? {
        if (context == null || uri == null) {
            return null
        }
        // The scheme comparison ignores case, so "FILE" matches too.
        if ("file".equals(uri.scheme, true)) {
            return uri.path
        }
        var contentUri: Uri = uri
        var selection: String? = null
        var selectionArgs: Array<String>? = null
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids look like "type:id", e.g. "video:42" or "primary:Movies/a.mp4".
            val split = DocumentsContract.getDocumentId(uri).split(":")
            val type = split[0]
            // An id with no colon leaves id empty; for external storage the type part is ignored,
            // so "primary:Movies/a.mp4" gives the storage root plus "/Movies/a.mp4".
            val id = if (split.size > 1) split[1] else ""
            when (uri.authority) {
                "com.android.externalstorage.documents" ->
                    return Environment.getExternalStorageDirectory().toString() + "/" + id
                "com.android.providers.media.documents" -> {
                    // Any type other than image or video, audio included, maps to the audio table.
                    contentUri = when (type) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        else -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }
                    selection = MediaStore.MediaColumns._ID + "=?"
                    selectionArgs = arrayOf(id)
                }
            }
        }
        // A media document is queried with _ID=? on its table; any other Uri is queried as is with
        // no selection, and only the first row's DATA value is used.
        context.contentResolver.query(contentUri, arrayOf(MediaStore.MediaColumns.DATA), selection, selectionArgs, null)?.use {
            if (it.moveToFirst()) {
                return it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
            }
        }
        return null
    }
}
