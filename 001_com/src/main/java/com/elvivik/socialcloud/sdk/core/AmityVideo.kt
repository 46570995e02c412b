/*
 * Describes an uploaded video whose attributes JSON carries a status string and a videoUrl object
 * of per-resolution URLs. Quality and Status turn API strings into enums, defaulting to ORIGINAL
 * and UPLOADED when a key is null or unknown.
 */
package com.elvivik.socialcloud.sdk.core

import co.amity.rxupload.FileProperties
import com.elvivik.socialcloud.sdk.core.file.AmityFileInfo
import com.syvavia.ekosdk.AmityVideoResolution
import com.syvavia.ekosdk.FilePropertiesParceler
import com.google.common.base.Objects
import com.google.gson.JsonObject
import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.WriteWith

@Parcelize
class AmityVideo(
    private val id: String,
    private val path: String?,
    @WriteWith<FilePropertiesParceler>
    private val fileProperties: FileProperties
) : AmityFileInfo(id, path, fileProperties) {

    enum class Quality(val apiString: String) {
        ORIGINAL("original"),
        HIGH("high"),
        MEDIUM("medium"),
        LOW("low");

        companion object {
            fun fromApiKey(apiKey: String?): Quality {
                return values().firstOrNull { Objects.equal(apiKey, it.apiString) } ?: ORIGINAL
            }
        }
    }

    /**
     * Null when attributes or its status entry is absent; Status.fromApiKey can turn it into an
     * enum.
     */
    val status: String?
        get() = attributes?.get("status")?.asString

    fun getVideoUrl(resolution: AmityVideoResolution? = null): String? {
        if (resolution == null) return url
        // With videoUrl {k: u}, a resolution whose getApiKey() is k gets u; an absent key or a
        // non-object videoUrl gives null.
        return (attributes?.get("videoUrl") as? JsonObject)?.get(resolution.getApiKey())?.asString
    }

    /**
     * Unrecognised keys are dropped by mapNotNull; without a videoUrl object the list is empty.
     */
    fun getResolutions(): List<AmityVideoResolution> =
        ((attributes?.get("videoUrl") as? JsonObject)?.keySet()?.toList() ?: listOf()).mapNotNull { AmityVideoResolution.enumOf(it) }

    enum class Status(val apiString: String) {
        UPLOADED("uploaded"),
        TRANSCODING("transcoding"),
        TRANSCODED("transcoded"),
        TRANSCODE_FAILED("transcodeFailed");

        companion object {
            fun fromApiKey(apiKey: String?): Status {
                return values().firstOrNull { Objects.equal(apiKey, it.apiString) } ?: UPLOADED
            }
        }
    }
}
