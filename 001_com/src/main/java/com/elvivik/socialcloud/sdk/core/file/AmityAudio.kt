package com.elvivik.socialcloud.sdk.core.file

import android.os.Parcelable

import co.amity.rxupload.FileProperties

import com.syvavia.ekosdk.FilePropertiesParceler

import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.WriteWith

/**
 * The `AmityAudio` class represents information about an audio file.
 *
 * This class provides essential information about an audio file, such as its file ID, file path,
 * and file properties. You can access other attributes such as the file URL, file extension,
 * file name, MIME type, and file size.
 *
 * Example usage:
 * ```kotlin
 * val audioInfo = AmityAudio(fileId, filePath, fileProperties)
 * val fileUrl = audioInfo.getUrl()
 * val extension = audioInfo.getFileExtension()
 * val fileName = audioInfo.getFileName()
 * val mimeType = audioInfo.getMimeType()
 * val fileSize = audioInfo.getFileSize()
 * ```
 */
@Parcelize
class AmityAudio(
    private val id: String,
    private val path: String?,
    @WriteWith<FilePropertiesParceler>
    private val fileProperties: FileProperties,
) : AmityFileInfo(id, path, fileProperties), Parcelable
