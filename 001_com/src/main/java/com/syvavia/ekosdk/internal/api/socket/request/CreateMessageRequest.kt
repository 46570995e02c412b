package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * The body that sends a message the client has made, under the client's own id (sent as both
 * messageId and referenceId); null fields are left out.
 */
data class CreateMessageRequest(
    @SerializedName("messageId") val messageId: String,
    @SerializedName("referenceId") val referenceId: String,
    @SerializedName("messageFeedId") val subChannelId: String,
    @SerializedName("parentId") val parentId: String?,
    @SerializedName("fileId") val fileId: String?,
    @SerializedName("dataType") val dataType: String,
    @SerializedName("data") val data: JsonObject,
    @SerializedName("tags") val tags: AmityTags,
    @SerializedName("metadata") val metadata: JsonObject?,
    @SerializedName("mentionees") val mentionees: List<AmityMentioneeTarget>?,
)
