/*
 * Batch form of the start-reading request, sending a nullable list of channel IDs under
 * channel.startReadings.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

internal data class ChannelStartReadingsRequest(
    var channelIds: List<String>? = null,
) : SocketRequest {
    override fun method(): String {
        return "channel.startReadings"
    }
}
