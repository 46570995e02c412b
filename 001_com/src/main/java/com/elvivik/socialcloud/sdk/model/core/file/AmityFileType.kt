package com.elvivik.socialcloud.sdk.model.core.file

/**
 * apiKey is the lowercase string form; renaming a constant leaves apiKey unchanged.
 */
enum class AmityFileType(val apiKey: String) {
    FILE("file"),
    IMAGE("image"),
    VIDEO("video"),
    AUDIO("audio");

    companion object {
        /** FILE for a null or unknown key. */
        fun enumOf(apiKey: String?): AmityFileType = values().firstOrNull { it.apiKey == apiKey } ?: FILE
    }
}
