package com.elvivik.socialcloud.sdk.core.data.settings.network.videostreaming

import com.elvivik.socialcloud.sdk.model.core.settings.AmityLiveViewerCountConfig
import com.elvivik.socialcloud.sdk.model.core.settings.AmityLiveViewerCountMode
import com.google.gson.annotations.SerializedName

internal data class VideoStreamingSettingDto(
    @SerializedName("liveViewerCount")
    val liveViewerCount: LiveViewerCountDto? = null,
) {

    data class LiveViewerCountDto(
        @SerializedName("mode")
        val mode: String? = null,
        @SerializedName("threshold")
        val threshold: Int? = null
    )

    /**
     * With no liveViewerCount object the default config applies; a missing threshold takes the
     * default one, and any threshold is kept within the config's bounds.
     */
    fun toLiveViewerCountConfig(): AmityLiveViewerCountConfig {
        val config = liveViewerCount ?: return AmityLiveViewerCountConfig.default()
        return AmityLiveViewerCountConfig(
            AmityLiveViewerCountMode.enumOf(config.mode),
            (config.threshold ?: AmityLiveViewerCountConfig.DEFAULT_THRESHOLD)
                .coerceIn(AmityLiveViewerCountConfig.MIN_THRESHOLD, AmityLiveViewerCountConfig.MAX_THRESHOLD)
        )
    }
}
