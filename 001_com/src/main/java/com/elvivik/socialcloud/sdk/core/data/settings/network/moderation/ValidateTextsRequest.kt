package com.elvivik.socialcloud.sdk.core.data.settings.network.moderation

import com.google.gson.annotations.SerializedName

/**
 * The texts to check against the network's blocklist.
 */
internal data class ValidateTextsRequest(
    @SerializedName("texts")
    val texts: List<String>
)
