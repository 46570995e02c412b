package com.elvivik.socialcloud.sdk.model.core.file

/**
 * apiKey is the lowercase string form; renaming a constant leaves apiKey unchanged.
 */
enum class FileType(val apiKey: String) {
    FILE("file"),
    IMAGE("image"),
    VIDEO("video"),
    AUDIO("audio");
}
