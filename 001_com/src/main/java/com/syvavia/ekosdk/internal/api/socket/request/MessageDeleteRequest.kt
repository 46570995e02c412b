/*
 * Socket request naming the single message to delete by its id, under the v3 method name.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

data class MessageDeleteRequest(
    val messageId: String
): SocketRequest {
    override fun method(): String {
        return "v3/message.delete"
    }
}
