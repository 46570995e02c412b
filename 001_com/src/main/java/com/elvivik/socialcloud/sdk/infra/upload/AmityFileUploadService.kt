/*
 * Posts one file of any kind with the access type as its only form field and no extra headers,
 * then turns the uploader's reports into AmityFile results. Callers build it through the Builder
 * (fileUri is internal to the SDK; uploadId is optional). They then subscribe to the base class's
 * transfer, which sets up the uploader before this request is made.
 */
package com.elvivik.socialcloud.sdk.infra.upload

import android.net.Uri
import co.amity.rxupload.extension.upload
import com.elvivik.socialcloud.sdk.model.core.file.AmityFile
import com.elvivik.socialcloud.sdk.model.core.file.upload.AmityUploadResult
import com.syvavia.ekosdk.internal.util.AppContext
import io.reactivex.rxjava3.core.Flowable

/**
 * Uploads a file of any kind from a content URI to the files endpoint, reporting progress and then
 * the stored AmityFile.
 */
internal class AmityFileUploadService private constructor(
        private val uri: Uri,
        private val uploadId: String?,
) : AmityUploadService<AmityUploadResult<AmityFile>>() {

    override fun getUploadParams(): Map<String, Any?> = mapOf("accessType" to accessType.apiKey)

    override fun getUploadHeaders(): Map<String, String> = emptyMap()

    override fun makeUploadServiceRequest(): Flowable<AmityUploadResult<AmityFile>> = uri.upload(
        context = AppContext.get(),
        url = UPLOAD_FILE_PATH,
        headers = uploadHeaders,
        params = uploadParams,
        uploadId = uploadId,
    ).toUploadResults(::AmityFile)

    class Builder {
        // If fileUri is never called, build() throws, because this lateinit field is read while
        // unset.
        private lateinit var uri: Uri
        private var uploadId: String? = null

        internal fun fileUri(uri: Uri) = apply { this.uri = uri }
        fun uploadId(uploadId: String) = apply { this.uploadId = uploadId }
        fun build(): AmityFileUploadService = AmityFileUploadService(uri, uploadId)
    }

    companion object {
        /**
         * The audio upload service posts to this same path.
         */
        const val UPLOAD_FILE_PATH = "api/v3/files"
    }
}
