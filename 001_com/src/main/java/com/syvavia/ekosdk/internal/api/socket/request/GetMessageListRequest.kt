/*
 * Socket request that fetches several messages in one call from a list of ids.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

internal data class GetMessageListRequest(
    val messageIds: List<String>
) : SocketRequest {
    override fun method() =
        "v3/message.getList"
}
