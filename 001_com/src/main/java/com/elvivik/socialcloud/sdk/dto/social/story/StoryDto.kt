package com.elvivik.socialcloud.sdk.dto.social.story

import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionMap
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

/**
 * A story as the server sends it: posted by [creatorId] on a community's or a user's story target
 * ([targetType], [targetId]), shown until [expiresAt].
 */
data class StoryDto(
    @SerializedName("storyId") val storyId: String = "",
    @SerializedName("targetType") val targetType: String = "",
    @SerializedName("targetId") val targetId: String = "",
    @SerializedName("creatorId") val creatorId: String? = null,
    @SerializedName("dataType") val dataType: String? = null,
    @SerializedName("data") val data: JsonObject? = null,
    @SerializedName("reactions") val reactions: AmityReactionMap = AmityReactionMap(),
    @SerializedName("reactionsCount") val reactionsCount: Int = 0,
    @SerializedName("isDeleted") val isDeleted: Boolean = false,
    @SerializedName("expiresAt") val expiresAt: DateTime? = null,
    @SerializedName("createdAt") val createdAt: DateTime? = null,
    @SerializedName("updatedAt") val updatedAt: DateTime? = null,
)
