/*
 * Socket request that names the channel.startReading method and carries one nullable channel ID.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

internal data class ChannelStartReadingRequest(
    var channelId: String? = null,
) : SocketRequest {
    override fun method(): String {
        return "channel.startReading"
    }
}
