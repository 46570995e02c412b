package com.syvavia.ekosdk.internal.api.dto

import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionMap
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

/**
 * One message as the server sends it. Ids are public ids; the sub-channel is the message feed.
 */
class EkoMessageDto(
    @SerializedName("messageId") val messageId: String,
    @SerializedName("channelPublicId") val channelId: String,
    @SerializedName("messageFeedId") val subChannelId: String,
    @SerializedName("channelType") val channelType: String? = null,
    @SerializedName("creatorPublicId") val userId: String,
    @SerializedName("parentId") val parentId: String? = null,
    @SerializedName("segment") val segment: Int = 0,
    @SerializedName("childCount") val childCount: Int = 0,
    @SerializedName("dataType") val dataType: String,
    @SerializedName("data") val data: JsonObject? = null,
    @SerializedName("fileId") val fileId: String? = null,
    @SerializedName("metadata") val metadata: JsonObject? = null,
    @SerializedName("tags") val tags: List<String>? = null,
    @SerializedName("mentionees") val mentionees: List<EkoMentioneesDto>? = null,
    @SerializedName("isDeleted") val isDeleted: Boolean = false,
    @SerializedName("flagCount") val flagCount: Int = 0,
    @SerializedName("isFlaggedByMe") val isFlaggedByMe: Boolean = false,
    @SerializedName("reactions") val reactions: AmityReactionMap? = null,
    @SerializedName("reactionsCount") val reactionCount: Int = 0,
    @SerializedName("myReactions") val myReactions: List<String>? = null,
    @SerializedName("reactors") val reactors: List<EkoReactorDto>? = null,
    @SerializedName("createdAt") val createdAt: DateTime? = null,
    @SerializedName("updatedAt") val updatedAt: DateTime? = null,
    @SerializedName("editedAt") val editedAt: DateTime? = null,
)
