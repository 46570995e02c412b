package com.elvivik.socialcloud.sdk.model.core.file.upload

import com.elvivik.socialcloud.sdk.model.core.error.AmityException

/**
 * One step of an upload: its progress, the uploaded file, its failure, or its cancellation.
 */
sealed class AmityUploadResult<out T> {

    class PROGRESS(val uploadInfo: AmityUploadInfo) : AmityUploadResult<Nothing>()

    class COMPLETE<T>(private val file: T) : AmityUploadResult<T>() {
        fun getFile(): T = file
    }

    class ERROR(val error: AmityException) : AmityUploadResult<Nothing>()

    object CANCELLED : AmityUploadResult<Nothing>()
}
