/*
 * Gson-bound payload holding whether the for-you feed is enabled.
 */
package com.elvivik.socialcloud.sdk.core.data.settings.network.foryoufeed

import com.google.gson.annotations.SerializedName

internal data class ForYouFeedDto(
    @SerializedName("enabled")
    val enabled: Boolean = false
)
