package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.model.core.link.AmityLink
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Body of a new comment on a post or content (referenceType/referenceId), or of a reply (parentId).
 * The client picks commentId, and the server keeps it.
 */
data class CommentCreateRequest(
    @SerializedName("commentId") val commentId: String?,
    @SerializedName("referenceType") val referenceType: String,
    @SerializedName("referenceId") val referenceId: String,
    @SerializedName("parentId") val parentId: String?,
    @SerializedName("data") val data: JsonObject?,
    @SerializedName("attachments") val attachments: JsonArray?,
    @SerializedName("metadata") val metadata: JsonObject?,
    @SerializedName("mentionees") val mentionees: List<AmityMentioneeTarget>?,
    @SerializedName("links") val links: List<AmityLink>?,
)
