package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * The body that edits a message; a null field is left as it is.
 */
data class MessageUpdateDataRequest(
    @SerializedName("data") val data: JsonObject?,
    @SerializedName("tags") val tags: AmityTags?,
    @SerializedName("metadata") val metadata: JsonObject?,
    @SerializedName("mentionees") val mentionees: List<AmityMentioneeTarget>?,
)
