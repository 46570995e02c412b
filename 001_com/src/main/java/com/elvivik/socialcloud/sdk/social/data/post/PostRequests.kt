package com.elvivik.socialcloud.sdk.social.data.post

import com.elvivik.socialcloud.sdk.model.core.link.AmityLink
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.core.producttag.AmityProductTag
import com.elvivik.socialcloud.sdk.model.social.post.AmityPostAttachment
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * The body of a new post. Attachments become child posts of it, one per file.
 */
data class PostCreateRequest(
    @SerializedName("targetType") val targetType: String,
    @SerializedName("targetId") val targetId: String,
    @SerializedName("data") val data: JsonObject,
    @SerializedName("attachments") val attachments: List<AmityPostAttachment>?,
    @SerializedName("dataType") val dataType: String?,
    @SerializedName("metadata") val metadata: JsonObject?,
    @SerializedName("mentionees") val mentionees: List<AmityMentioneeTarget>?,
    @SerializedName("hashtags") val hashtags: List<String>?,
    @SerializedName("tags") val tags: List<String>?,
)

/**
 * The changes to a post; a null field stays as it is.
 */
data class PostUpdateRequest(
    @SerializedName("data") val data: JsonObject?,
    @SerializedName("metadata") val metadata: JsonObject?,
    @SerializedName("mentionees") val mentionees: List<AmityMentioneeTarget>?,
    @SerializedName("attachments") val attachments: List<AmityPostAttachment>?,
    @SerializedName("hashtags") val hashtags: List<String>?,
    @SerializedName("tags") val tags: List<String>?,
    @SerializedName("links") val links: List<AmityLink>?,
    @SerializedName("productTags") val productTags: List<AmityProductTag.Text>?,
    @SerializedName("attachmentProductTags") val attachmentProductTags: Map<String, List<AmityProductTag.Media>>?,
    @SerializedName("roomProductTags") val roomProductTags: List<AmityProductTag.Media>?,
    @SerializedName("pinnedProductId") val pinnedProductId: String?,
)
