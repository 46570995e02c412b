/*
 * Records one socket event for a user, holding its name and raw arguments, and gives a readable
 * string form for logging.
 */
package com.syvavia.ekosdk.internal.api

import com.google.common.base.MoreObjects
import io.socket.client.Socket
import java.util.Arrays

class SocketConnectionEvent(
    val userId: String,
    socket: Socket,
    @JvmField val event: String,
    val args: Array<Any>
) {
    val isConnected: Boolean

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
            .add("userId", userId)
            .add("isConnected", isConnected)
            .add("event", event)
            .add("args", Arrays.deepToString(args))
            .toString()
    }

    init {
        // Read once at construction, so later connection changes do not update it.
        isConnected = socket.connected()
    }
}
