package com.elvivik.socialcloud.sdk.model.core.mention

import com.google.gson.annotations.SerializedName

/**
 * One group of mentions sent with a message, post or comment: the mention type's apiKey and the
 * ids it mentions. The ids go out under "userIds", the key the server answers with.
 */
data class AmityMentioneeTarget(
    @SerializedName("type")
    val type: String,
    @SerializedName("userIds")
    val targetIds: List<String>
)
