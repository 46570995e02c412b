package com.syvavia.ekosdk.internal.util

import android.os.Looper

object Threads {

    /**
     * Whether the calling thread is the main (UI) thread.
     */
    fun isUiThread(): Boolean = Looper.getMainLooper().thread === Thread.currentThread()
}
