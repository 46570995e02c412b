/*
 * Holds the id and local path of an uploaded file together with the upload library's
 * FileProperties, and answers questions about the file by reading those properties. Name, MIME
 * type, size and progress come straight from FileProperties, while URL, extension and metadata are
 * read from the server's JSON response stored there. The JSON accessors build on each other:
 * getResponseBody reduces the response to one object, getAttributes reads its attributes object,
 * and getMetaData reads metadata inside that. Null propagates whenever a level is missing or holds
 * another JSON type.
 */
package com.elvivik.socialcloud.sdk.core.file

import android.os.Parcelable

import co.amity.rxupload.FileProperties

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * The `AmityFileInfo` class represents information about a generic file.
 *
 * This class provides essential information about a file, such as its file ID, file URL,
 * file extension, file name, MIME type, and file size.
 *
 * This is an abstract class intended as a base class for other file-specific classes
 * like `AmityAudio`.
 *
 * Example usage (for derived classes):
 * ```kotlin
 * val audioInfo = AmityAudio(fileId, filePath, audioProperties)
 * val fileUrl = audioInfo.getUrl()
 * val extension = audioInfo.getFileExtension()
 * val fileName = audioInfo.getFileName()
 * val mimeType = audioInfo.getMimeType()
 * val fileSize = audioInfo.getFileSize()
 * ```
 */
abstract class AmityFileInfo(
    private val fileId: String,
    private val filePath: String?,
    private val properties: FileProperties,
) : Parcelable {

    /**
     * Retrieves the unique identifier of the file.
     *
     * @return The file ID.
     */
    fun getFileId(): String {
        return fileId
    }

    /**
     * Retrieves the local file path of the file.
     *
     * @return The file path.
     */
    fun getFilePath(): String? {
        return filePath
    }

    /**
     * Retrieves the JSON response body attribute from the uploaded file properties.
     *
     * @return The JSON response body as a JsonObject.
     */
    internal fun getResponseBody(): JsonObject? {
        // An array response is reduced to its first element, an object is used as is, and anything
        // else, such as a primitive or JSON null, yields null. An empty array makes first throw
        // NoSuchElementException. Example: a body of [{"fileUrl":"u"}] resolves to the object
        // holding fileUrl.
        return when {
            properties.responseBody.isJsonArray -> {
                (properties.responseBody as? JsonArray)?.first() as? JsonObject
            }
            properties.responseBody.isJsonObject -> {
                properties.responseBody as? JsonObject
            }
            else -> {
                null
            }
        }
    }

    /**
     * Retrieves the JSON response body attributes from the uploaded file properties.
     *
     * @return The JSON attributes as a JsonObject.
     */
    internal fun getAttributes(): JsonObject? {
        return getResponseBody()?.get("attributes") as? JsonObject
    }

    /**
     * Retrieves the metadata from the attributes of the uploaded file properties.
     *
     * @return The JSON metadata as a JsonObject.
     */
    internal fun getMetaData(): JsonObject? {
        return getAttributes()?.get("metadata") as? JsonObject
    }

    /**
     * Retrieves the URL where the file has been uploaded.
     *
     * @return The file URL.
     */
    fun getUrl(): String? {
        // fileUrl is read at the top level of the response object, unlike extension, which lives
        // under attributes.
        return getResponseBody()?.get("fileUrl")?.asString
    }

    /***
     * Retrieves the extension of the uploaded file.
     *
     * @return The file extension.
     */
    fun getFileExtension(): String? {
        return getAttributes()?.get("extension")?.asString
    }

    /**
     * Retrieves the name of the uploaded file.
     *
     * @return The file name.
     */
    fun getFileName(): String {
        return properties.fileName
    }

    /**
     * Retrieves the MIME type of the uploaded file.
     *
     * @return The MIME type.
     */
    fun getMimeType(): String {
        return properties.mimeType
    }

    /**
     * Retrieves the size of the uploaded file.
     *
     * @return The file size in bytes.
     */
    fun getFileSize(): Int {
        return properties.fileSize.toInt()
    }

    /**
     * Retrieves the progress percentage of the file upload.
     *
     * @return The progress percentage.
     */
    fun getProgressPercentage(): Int {
        // Reflects the progress stored in FileProperties; the upload service treats the value 100
        // as completion.
        return properties.progress
    }
}
