/*
 * Base class for socket listeners: the socket library invokes call, which passes the arguments and
 * the subclass's event name to onEvent, whose default only logs.
 */
package com.syvavia.ekosdk.internal.api.event

import com.elvivik.socialcloud.sdk.log.AmityLog
import com.syvavia.ekosdk.internal.util.Threads
import io.socket.emitter.Emitter

abstract class SocketEventListener : Emitter.Listener {
    abstract val event: String

    override fun call(vararg args: Any) {
        onEvent(event, *args)
    }

    protected open fun onEvent(event: String, vararg args: Any) {
        val isMainThread = Threads.isUiThread()
        val outputEvent = "onEvent(main thread: $isMainThread): $event"
        // On the UI thread a warning is logged without the arguments.
        if (isMainThread) {
            AmityLog.w(outputEvent)
        } else {
            AmityLog.i("$outputEvent args: ${args.contentDeepToString()}")
        }
    }
}
