/*
 * Response wrapper whose nested for-you feed object stays null when absent.
 */
package com.elvivik.socialcloud.sdk.core.data.settings.network.foryoufeed

import com.google.gson.annotations.SerializedName

internal data class ForYouFeedSettingsDto(
    @SerializedName("forYouFeed")
    val forYouFeed: ForYouFeedDto? = null,
)
