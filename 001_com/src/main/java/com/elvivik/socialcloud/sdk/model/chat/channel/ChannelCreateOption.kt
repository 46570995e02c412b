package com.elvivik.socialcloud.sdk.model.chat.channel

import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.google.gson.JsonObject

/**
 * What a new channel is created with; every field is optional.
 */
data class ChannelCreateOption(
    val displayName: String? = null,
    val avatarFileId: String? = null,
    val metadata: JsonObject? = null,
    val tags: AmityTags? = null,
    val userIds: List<String>? = null,
    val isPublic: Boolean? = null,
    val postId: String? = null,
    val videoStreamId: String? = null,
    val roomId: String? = null,
)
