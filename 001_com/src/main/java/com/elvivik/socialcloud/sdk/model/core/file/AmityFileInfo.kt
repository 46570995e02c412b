package com.elvivik.socialcloud.sdk.model.core.file

import android.os.Parcelable

/**
 * Base of the file models, read from the stored [rawFile]: its id, URL, and the name, extension,
 * MIME type and size the server keeps in its attributes.
 */
abstract class AmityFileInfo(val rawFile: AmityRawFile) : Parcelable {

    fun getFileId(): String = rawFile.fileId

    val url: String?
        get() = rawFile.fileUrl

    fun getFileName(): String? = attribute("name")

    fun getFileExtension(): String? = attribute("extension")

    fun getMimeType(): String? = attribute("mimeType")

    /** The size in bytes; 0 when the server gave none. */
    fun getFileSize(): Long = rawFile.attributes?.get("size")?.takeIf { it.isJsonPrimitive }?.asLong ?: 0L

    private fun attribute(name: String): String? =
        rawFile.attributes?.get(name)?.takeIf { it.isJsonPrimitive }?.asString
}
