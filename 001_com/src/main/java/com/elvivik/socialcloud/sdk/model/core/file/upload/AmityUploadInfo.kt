package com.elvivik.socialcloud.sdk.model.core.file.upload

import co.amity.rxupload.FileProperties

/**
 * Where an upload stands: the file's name, MIME type and size, and the percentage sent.
 */
class AmityUploadInfo(private val properties: FileProperties) {

    fun getFileName(): String = properties.fileName

    fun getMimeType(): String = properties.mimeType

    fun getFileSize(): Long = properties.fileSize

    fun getProgressPercentage(): Int = properties.progress
}
