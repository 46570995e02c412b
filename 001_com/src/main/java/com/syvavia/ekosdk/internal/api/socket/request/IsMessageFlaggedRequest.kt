/*
 * Socket request asking, through message.isFlaggedByMe, whether a message is flagged. The message
 * id may be null.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

internal data class IsMessageFlaggedRequest(
        var messageId: String? = null
) : SocketRequest {
    override fun method() =
        "v3/message.isFlaggedByMe"
}
