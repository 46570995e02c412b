/*
 * Gson payload of one content rule. Every parameter has a default, so Kotlin emits a no-arg
 * constructor and Gson keeps those defaults for missing keys; a rule without allowed therefore
 * reads false.
 */
package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName

/**
 * The rule for one content type within a feed. transcodeConfig and the durations apply to videos.
 */
data class ContentSettingDto(
    @SerializedName("contentType")
    val contentType: String? = null,
    @SerializedName("allowed")
    val allowed: Boolean = false,
    @SerializedName("transcodeConfig")
    val transcodeConfig: TranscodeConfigDto? = null,
    @SerializedName("minDurationSeconds")
    val minDurationSeconds: Int? = null,
    @SerializedName("maxDurationSeconds")
    val maxDurationSeconds: Int? = null,
    @SerializedName("autoPlay")
    val autoPlay: Boolean? = null
) {
    /**
     * Both resolutions stay as the server's strings and are not parsed here.
     */
    data class TranscodeConfigDto(
        @SerializedName("minResolution")
        val minResolution: String? = null,
        @SerializedName("maxResolution")
        val maxResolution: String? = null
    )
}
