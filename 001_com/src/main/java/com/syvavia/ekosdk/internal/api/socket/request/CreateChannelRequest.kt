package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * The body that creates a community, live or broadcast channel; null fields are left out. userIds
 * are added as members besides the creator; postId, videoStreamId or roomId attach the channel.
 */
data class CreateChannelRequest(
    @SerializedName("type") val channelType: String,
    val displayName: String? = null,
    val tags: AmityTags? = null,
    val avatarFileId: String? = null,
    val metadata: JsonObject? = null,
    val isPublic: Boolean? = null,
    val userIds: List<String>? = null,
    val postId: String? = null,
    val videoStreamId: String? = null,
    val roomId: String? = null,
)
