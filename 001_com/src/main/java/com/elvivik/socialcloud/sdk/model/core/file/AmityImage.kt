package com.elvivik.socialcloud.sdk.model.core.file

import kotlinx.parcelize.Parcelize

/**
 * An uploaded image. The server makes it at each [Size]; [getUrl] gives the URL of one.
 */
@Parcelize
class AmityImage(private val file: AmityRawFile) : AmityFileInfo(file), AmityAttachment {

    enum class Size(val apiString: String) {
        SMALL("small"),
        MEDIUM("medium"),
        LARGE("large"),
        FULL("full"),
    }

    /** The file URL with the size asked for, e.g. `<fileUrl>?size=small`; null with no file URL. */
    fun getUrl(size: Size): String? = url?.let { "$it?size=${size.apiString}" }

    fun getWidth(): Int? = rawFile.metaData?.get("width")?.asInt

    fun getHeight(): Int? = rawFile.metaData?.get("height")?.asInt

    /** Whether the full-size image was kept at upload. */
    fun isFullImage(): Boolean? = rawFile.metaData?.get("isFull")?.asBoolean
}
