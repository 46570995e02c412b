/*
 * Gson payload of the feed-settings request. Every parameter has a default, so Gson keeps the
 * empty lists for keys the JSON lacks.
 */
package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName

/**
 * The network's content rules, one entry per feed type.
 */
data class ContentCheckListDto(
    @SerializedName("feedSettings")
    val feedSettings: List<FeedSettingDto> = emptyList()
) {
    /**
     * feedType stays null when the key is absent.
     */
    data class FeedSettingDto(
        @SerializedName("feedType")
        val feedType: String? = null,
        @SerializedName("contentSettings")
        val contentSettings: List<ContentSettingDto> = emptyList()
    )
}
