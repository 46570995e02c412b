package com.syvavia.ekosdk.internal.api.dto

import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionMap
import com.elvivik.socialcloud.sdk.model.social.feed.AmityFeedType
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

/**
 * Post payload; children are the ids of its child posts, comments the ids of its latest comments.
 */
data class EkoPostDto(
    @SerializedName("postId")
    val postId: String = "",
    @SerializedName("_id")
    val mid: String = "",
    @SerializedName("path")
    val path: String = "",
    @SerializedName("targetType")
    val targetType: String = "",
    @SerializedName("targetId")
    val targetId: String = "",
    @SerializedName("parentPostId")
    val parentPostId: String? = null,
    @SerializedName("postedUserId")
    val postedUserId: String = "",
    @SerializedName("sharedUserId")
    val sharedUserId: String? = null,
    @SerializedName("dataType")
    val dataType: String = "",
    @SerializedName("data")
    val data: JsonObject? = null,
    @SerializedName("metadata")
    val metadata: JsonObject? = null,
    @SerializedName("sharedCount")
    val sharedCount: Int = 0,
    @SerializedName("reactions")
    val reactions: AmityReactionMap? = null,
    @SerializedName("reactionsCount")
    val reactionCount: Int = 0,
    @SerializedName("myReactions")
    val myReactions: List<String>? = null,
    @SerializedName("flagCount")
    val flagCount: Int = 0,
    @SerializedName("commentsCount")
    val commentsCount: Int = 0,
    @SerializedName("comments")
    val comments: List<String> = listOf(),
    @SerializedName("children")
    val children: List<String> = listOf(),
    @SerializedName("isDeleted")
    val deleted: Boolean = false,
    @SerializedName("feedType")
    val feedType: String = AmityFeedType.PUBLISHED.apiKey,
    @SerializedName("mentionees")
    val mentionees: List<EkoMentioneesDto>? = null,
    @SerializedName("hashtags")
    val hashtags: List<String>? = null,
    @SerializedName("tags")
    val tags: List<String>? = null,
    @SerializedName("editedAt")
    val editedAt: DateTime? = null,
    @SerializedName("createdAt")
    val createdAt: DateTime? = null,
    @SerializedName("updatedAt")
    val updatedAt: DateTime? = null,
)
