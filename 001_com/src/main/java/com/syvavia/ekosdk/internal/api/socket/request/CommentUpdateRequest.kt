package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.model.core.link.AmityLink
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Body of a comment edit; null fields are left as they are.
 */
data class CommentUpdateRequest(
    @SerializedName("commentId") val commentId: String,
    @SerializedName("data") val data: JsonObject?,
    @SerializedName("attachments") val attachments: JsonArray?,
    @SerializedName("metadata") val metadata: JsonObject?,
    @SerializedName("mentionees") val mentionees: List<AmityMentioneeTarget>?,
    @SerializedName("links") val links: List<AmityLink>?,
)
