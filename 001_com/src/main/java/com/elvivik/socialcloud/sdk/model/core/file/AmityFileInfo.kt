package com.elvivik.socialcloud.sdk.model.core.file

import android.os.Parcelable

/**
 * Base of the file models, read from the stored [rawFile].
 */
abstract class AmityFileInfo(val rawFile: AmityRawFile) : Parcelable {

    fun getFileId(): String = rawFile.fileId

    val url: String?
        get() = rawFile.fileUrl
}
