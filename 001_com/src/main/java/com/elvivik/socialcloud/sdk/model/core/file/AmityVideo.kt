/*
 * Wraps a raw file record of video type and reads video details out of its JSON attributes and
 * metadata. The companion from() is the checked way in, returning null for any other file type.
 * The getters then look up the status, per-resolution URLs, the list of resolutions and the frame
 * size, each falling back to null, empty or 0 when a key is missing.
 */
package com.elvivik.socialcloud.sdk.model.core.file

import com.elvivik.socialcloud.sdk.api.core.ExperimentalAmityApi
import com.google.gson.JsonObject
import kotlinx.parcelize.Parcelize

@Parcelize
class AmityVideo(
    private val file: AmityRawFile
) : AmityFileInfo(file), AmityAttachment {

    enum class Quality(val apiString: String) {
        ORIGINAL("original"),
        HIGH("high"),
        MEDIUM("medium"),
        LOW("low");

        companion object {
            /**
             * A null or unknown key gives ORIGINAL, so enumOf("ultra") returns ORIGINAL rather
             * than failing.
             */
            fun enumOf(apiKey: String?): Quality =
                values().firstOrNull { it.apiString == apiKey } ?: ORIGINAL
        }
    }

    companion object {
        fun from(rawFile: AmityRawFile): AmityVideo? =
            if (rawFile.fileType == AmityFileType.VIDEO) AmityVideo(rawFile) else null
    }

    enum class Status(val apiString: String) {
        UPLOADED("uploaded"),
        TRANSCODING("transcoding"),
        TRANSCODED("transcoded"),
        TRANSCODE_FAILED("transcodeFailed");

        companion object {
            /**
             * A null or unknown key gives UPLOADED rather than failing.
             */
            fun enumOf(apiKey: String?): Status =
                values().firstOrNull { it.apiString == apiKey } ?: UPLOADED
        }
    }

    fun getStatus(): String? = rawFile.attributes?.get("status")?.asString

    /**
     * With no resolution this returns the file's own url; otherwise it looks up the resolution's
     * apiKey in the "videoUrl" object, giving null when that object or key is absent.
     */
    fun getVideoUrl(resolution: AmityVideoResolution? = null): String? =
        if (resolution == null) {
            url
        } else {
            (rawFile.attributes?.get("videoUrl") as? JsonObject)?.let {
                it[resolution.apiKey]?.asString
            }
        }

    fun getResolutions(): List<AmityVideoResolution> {
        // Any key for which enumOf returns null is dropped; the list is empty when "videoUrl" is
        // missing or is not an object.
        return (rawFile.attributes?.get("videoUrl") as? JsonObject)?.keySet().orEmpty().toList().mapNotNull { key ->
            AmityVideoResolution.enumOf(key)
        }
    }

    /**
     * This is an experimental API and may be subject to change
     *
     * @return the metaData JSON object
     */
    @ExperimentalAmityApi
    fun getMetadata(): JsonObject? = rawFile.metaData

    /**
     * Width and height read the "video" object of metaData and default to 0 when it is missing.
     */
    fun getWidth(): Int = getVideoStream()?.get("width")?.asInt ?: 0

    fun getHeight(): Int = getVideoStream()?.get("height")?.asInt ?: 0

    /**
     * An explicit JSON null is also treated as 0, since asInt on a Gson JsonNull throws.
     */
    fun getRotation(): Int = getVideoStream()?.get("rotation")?.takeIf { !it.isJsonNull }?.asInt ?: 0

    private fun getVideoStream(): JsonObject? = rawFile.metaData?.get("video") as? JsonObject
}
