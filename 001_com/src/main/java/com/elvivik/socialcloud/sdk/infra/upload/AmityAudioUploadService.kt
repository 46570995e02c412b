/*
 * Posts one audio file to the same files path as AmityFileUploadService, with the access type as
 * its only form field and no extra headers. The Builder takes the URI and an optional upload id.
 * The base class's transfer sets up the uploader, then calls makeUploadServiceRequest, whose
 * reports become AmityAudio results.
 */
package com.elvivik.socialcloud.sdk.infra.upload

import android.net.Uri
import co.amity.rxupload.extension.upload
import com.elvivik.socialcloud.sdk.model.core.file.AmityAudio
import com.elvivik.socialcloud.sdk.model.core.file.upload.AmityUploadResult
import com.syvavia.ekosdk.internal.util.AppContext
import io.reactivex.rxjava3.core.Flowable

/**
 * Uploads an audio clip from a content URI to the files endpoint, reporting progress and then the
 * stored AmityAudio.
 */
internal class AmityAudioUploadService private constructor(
        private val uri: Uri,
        private val uploadId: String?,
) : AmityUploadService<AmityUploadResult<AmityAudio>>() {

    /**
     * accessType is read when makeUploadServiceRequest runs inside transfer's defer. A change made
     * through the core client before subscribing is therefore the one sent.
     */
    override fun getUploadParams(): Map<String, Any?> = mapOf("accessType" to accessType.apiKey)

    override fun getUploadHeaders(): Map<String, String> = emptyMap()

    override fun makeUploadServiceRequest(): Flowable<AmityUploadResult<AmityAudio>> = uri.upload(
        context = AppContext.get(),
        url = AmityFileUploadService.UPLOAD_FILE_PATH,
        headers = uploadHeaders,
        params = uploadParams,
        uploadId = uploadId,
    ).toUploadResults(::AmityAudio)

    class Builder {
        // Calling build() before fileUri throws, because the lateinit uri is read while unset.
        private lateinit var uri: Uri
        private var uploadId: String? = null

        internal fun fileUri(uri: Uri) = apply { this.uri = uri }
        fun uploadId(uploadId: String) = apply { this.uploadId = uploadId }
        fun build(): AmityAudioUploadService = AmityAudioUploadService(uri, uploadId)
    }
}
