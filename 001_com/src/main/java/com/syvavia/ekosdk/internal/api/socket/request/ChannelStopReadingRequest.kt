/*
 * Socket request for channel.stopReading that carries a single channel ID, which defaults to null.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

internal data class ChannelStopReadingRequest(
    var channelId: String? = null,
) : SocketRequest {
    override fun method(): String {
        return "channel.stopReading"
    }
}
