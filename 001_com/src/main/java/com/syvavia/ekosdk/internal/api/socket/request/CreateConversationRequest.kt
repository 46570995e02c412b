/*
 * Socket request for channel.createConversation that holds the display name, avatar file, user,
 * tags and JSON metadata.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.elvivik.socialcloud.sdk.socket.model.SocketRequest
import com.google.gson.JsonObject

internal data class CreateConversationRequest(
    val displayName: String? = null,
    val avatarFileId: String?,
    val userId: String? = null,
    val tags: AmityTags? = null,
    val metadata: JsonObject? = null
) : SocketRequest {

    override fun method(): String {
        return "channel.createConversation"
    }

}
