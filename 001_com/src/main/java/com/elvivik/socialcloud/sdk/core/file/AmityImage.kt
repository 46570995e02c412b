/*
 * Describes an image uploaded by the client and reads its size-specific URL and its dimensions
 * from the server response and metadata. The FileProperties field is made parcelable through
 * FilePropertiesParceler.
 */
package com.elvivik.socialcloud.sdk.core.file

import co.amity.rxupload.FileProperties
import com.syvavia.ekosdk.FilePropertiesParceler
import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.TypeParceler

/**
 * An implementation of [AmityFileInfo] for client uploaded images.
 * @see AmityFileInfo for more details.
 */
@Parcelize
@TypeParceler<FileProperties, FilePropertiesParceler>()
class AmityImage(
    private val id: String,
    private val path: String?,
    private val fileProperties: FileProperties
) : AmityFileInfo(id, path, fileProperties) {

    /**
     * Server-generated images come in different sizes, see [Size].
     * @see Size
     */
    enum class Size {
        SMALL,
        MEDIUM,
        LARGE,
        FULL;

        /**
         * The lowercase enum name, so MEDIUM gives "medium".
         */
        val apiString: String
            get() = name.toLowerCase()
    }

    fun getUrl(size: Size): String {
        val baseUrl: String? = responseBody?.get("fileUrl")?.asString
        // For example, fileUrl "u" with Size.SMALL produces "u?size=small".
        return String.format("%s?size=%s", baseUrl, size.apiString)
    }

    // Returns null when either the metadata or its width entry is absent, and getHeight and
    // isFullImage follow the same rule.
    fun getWidth(): Int? = metaData?.get("width")?.asInt

    fun getHeight(): Int? = metaData?.get("height")?.asInt

    fun isFullImage(): Boolean? = metaData?.get("isFull")?.asBoolean

}
