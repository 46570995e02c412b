package com.elvivik.socialcloud.sdk.core.data.settings.network.moderation

import com.google.gson.annotations.SerializedName

/**
 * The URLs to check against the network's allowlist.
 */
internal data class ValidateUrlsRequest(
    @SerializedName("urls")
    val urls: List<String>
)
