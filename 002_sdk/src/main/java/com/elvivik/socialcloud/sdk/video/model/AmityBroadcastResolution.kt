/*
 * Fixed broadcast presets pairing pixel dimensions with bitrate, aspect ratio and a display name.
 */
package com.elvivik.socialcloud.sdk.video.model

enum class AmityBroadcastResolution(val width: Int, val height: Int, val bitrate: Int, val ratio: Double, val readableName: String) {
    /**
     * ratio is width over height cut to two decimals, e.g. 854/480 ≈ 1.779 → 1.77.
     */
    SD_480P(854, 480, 1216, 1.77, "SD"),
    HD_720P(1280, 720, 2496, 1.77, "HD"),
    FHD_1080P(1920, 1080, 4992, 1.77, "FHD"),
}
