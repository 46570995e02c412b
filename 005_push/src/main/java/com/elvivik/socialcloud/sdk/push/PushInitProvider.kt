package com.elvivik.socialcloud.sdk.push

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

/**
 * Declared in the push module's manifest, so Android creates it before Application.onCreate: it
 * marks the push module as started, which [AmityFcm.setup] waits for. It serves no data.
 */
class PushInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        initialized = context != null
        return initialized
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    companion object {
        @Volatile
        private var initialized = false

        @JvmStatic
        fun isInitialized(): Boolean = initialized
    }
}
