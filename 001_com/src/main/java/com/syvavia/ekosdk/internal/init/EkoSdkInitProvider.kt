/*
 * Passes the context Android hands the provider to AppContext and to the network connection event
 * bus, and only then raises the flag that isInitialized() reports. The five data methods answer
 * null or zero, so a query through this provider's authority finds nothing.
 */
package com.syvavia.ekosdk.internal.init

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.elvivik.socialcloud.sdk.core.session.eventbus.NetworkConnectionEventBus
import com.syvavia.ekosdk.internal.util.AppContext

/**
 * Declared in the library manifest, so Android creates it before Application.onCreate: it keeps
 * the application Context for the SDK. It serves no data.
 */
class EkoSdkInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        // With no context, onCreate returns false before any setup, so isInitialized() keeps
        // answering false.
        val context = context ?: return false
        AppContext.init(context)
        NetworkConnectionEventBus.initEventBus(context)
        initialized = true
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    companion object {
        /**
         * Volatile, so a thread other than the one that ran onCreate sees the flag once it is set.
         */
        @Volatile
        private var initialized = false

        @JvmStatic
        fun isInitialized(): Boolean = initialized
    }
}
