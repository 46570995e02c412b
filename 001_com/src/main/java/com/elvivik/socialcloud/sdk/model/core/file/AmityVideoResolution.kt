package com.elvivik.socialcloud.sdk.model.core.file

/**
 * A resolution a video is transcoded to; apiKey is the key of its url in the video's videoUrl map.
 */
enum class AmityVideoResolution(val apiKey: String) {
    RES_1080("1080p"),
    RES_720("720p"),
    RES_480("480p"),
    RES_360("360p"),
    ORIGINAL("original");

    companion object {
        /**
         * Null for a null or unknown key.
         */
        fun enumOf(apiKey: String?): AmityVideoResolution? = values().firstOrNull { it.apiKey == apiKey }
    }
}
