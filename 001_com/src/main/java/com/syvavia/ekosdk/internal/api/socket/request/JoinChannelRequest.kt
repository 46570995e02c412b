/*
 * Socket request that joins the channel given by a non-null id.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

internal data class JoinChannelRequest(
        val channelId: String
) : SocketRequest {
    override fun method() =
        "v3/channel.join"
}
