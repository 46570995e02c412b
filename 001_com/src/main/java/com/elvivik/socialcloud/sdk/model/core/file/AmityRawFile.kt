package com.elvivik.socialcloud.sdk.model.core.file

import android.os.Parcelable
import com.elvivik.socialcloud.sdk.core.JsonObjectParceler
import com.google.gson.JsonObject
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler

/**
 * A stored file as the server describes it: its id, URL, type (file, image, video or audio) and
 * attributes (name, extension, size, mimeType, metadata; for a video its videoUrl map).
 */
@Parcelize
@TypeParceler<JsonObject?, JsonObjectParceler>
class AmityRawFile(
    val fileId: String,
    val fileUrl: String?,
    val type: String?,
    val attributes: JsonObject?,
) : Parcelable {

    @IgnoredOnParcel
    val fileType: AmityFileType get() = AmityFileType.enumOf(type)

    @IgnoredOnParcel
    val url: String? get() = fileUrl

    /** The attributes' metadata object, null when absent. */
    @IgnoredOnParcel
    val metaData: JsonObject? get() = attributes?.get("metadata") as? JsonObject
}
