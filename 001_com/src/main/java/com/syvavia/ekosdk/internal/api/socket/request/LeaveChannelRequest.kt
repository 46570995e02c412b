/*
 * Socket request that leaves the channel given by a non-null id.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

internal data class LeaveChannelRequest(
        val channelId: String
) : SocketRequest {
    override fun method() =
        "v3/channel.leave"
}
