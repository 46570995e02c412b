package com.syvavia.ekosdk.internal.util

import android.content.Context

/**
 * The application Context, kept by EkoSdkInitProvider when the process starts.
 */
object AppContext {

    private var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    /**
     * Throws IllegalStateException if the init provider has not run in this process.
     */
    @JvmStatic
    fun get(): Context = checkNotNull(context) { "The SDK's init provider has not run in this process" }
}
