package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.google.gson.JsonObject

/**
 * The body that creates a conversation of the current user with [userIds]; a distinct
 * conversation is the one already held by exactly these users, when there is one.
 */
data class CreateConversationWithUserIdsRequest(
    val displayName: String? = null,
    val avatarFileId: String? = null,
    val userIds: List<String>? = null,
    val tags: AmityTags? = null,
    val metadata: JsonObject? = null,
    val isDistinct: Boolean = true,
)
