/*
 * Uploads an image from a content URI to the images endpoint and reports progress, completion or
 * failure as a stream of upload results. The Builder collects the URI and options, while
 * accessType, uploadParams and uploadHeaders come from the base service. When the upload
 * completes, the response is parsed into a file entity, saved to the user database and mapped to
 * an AmityImage.
 */
package com.elvivik.socialcloud.sdk.infra.upload

import android.net.Uri
import co.amity.rxupload.extension.upload
import com.elvivik.socialcloud.sdk.core.data.file.RawFileModelMapper
import com.elvivik.socialcloud.sdk.model.core.file.AmityImage
import com.elvivik.socialcloud.sdk.model.core.file.upload.AmityUploadInfo
import com.elvivik.socialcloud.sdk.model.core.file.upload.AmityUploadResult
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.util.AppContext
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

internal class AmityImageUploadService private constructor(
        private val uri: Uri,
        private val uploadId: String?,
        private val isFullImage: Boolean,
        private val altText: String? = null,
) : AmityUploadService<AmityUploadResult<AmityImage>>() {
    /**
     * Values are sent as strings or API keys. For example, a full image with no alt text yields
     * only accessType and fullImage "true", and an empty alt text is left out.
     */
    override fun getUploadParams(): Map<String, Any?> = mutableMapOf<String, Any>().apply {
        this["accessType"] = accessType.apiKey
        this["fullImage"] = "$isFullImage"
        if (!altText.isNullOrEmpty()) {
            this["altText"] = altText
        }
    }.toMap()

    override fun getUploadHeaders(): Map<String, String> = emptyMap()

    override fun makeUploadServiceRequest(): Flowable<AmityUploadResult<AmityImage>> = uploadContentUri(uri)

    private fun uploadContentUri(uri: Uri): Flowable<AmityUploadResult<AmityImage>> = uri.upload(
        context = AppContext.get(),
        url = "api/v4/images",
        headers = uploadHeaders,
        params = uploadParams,
        uploadId = uploadId,
    ).flatMap { fileProps ->
         when (fileProps.progress) {
            in 0..99 -> Flowable.just(AmityUploadResult.PROGRESS(AmityUploadInfo(fileProps)))
            // Parsing and the database insert run on the io scheduler, and the complete result is
            // delivered on the Android main thread.
            100 -> Single.fromCallable {
                parseEkoFileEntity(fileProps.responseBody).apply {
                    // Stores the local path of the uploaded file on the saved entity.
                    filePath = fileProps.uri.path
                }.also { UserDatabase.get().fileDao().insert(it) }.run(RawFileModelMapper()::map)
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapPublisher { rawFile ->
                    Flowable.just(AmityUploadResult.COMPLETE(AmityImage(rawFile)))
                }
            else -> Flowable.just(AmityUploadResult.PROGRESS(AmityUploadInfo(fileProps)))
        }
    }.onErrorReturn { AmityUploadResult.ERROR(it.parseErrorResponse()) }

    class Builder {
        /**
         * Must be set through fileUri before build; otherwise build throws because the lateinit
         * uri was never initialised.
         */
        private lateinit var uri: Uri
        private var uploadId: String? = null
        private var isFullImage: Boolean = false
        private var altText: String? = null

        internal fun fileUri(uri: Uri) = apply { this.uri = uri }
        fun uploadId(uploadId: String) = apply { this.uploadId = uploadId }
        fun isFullImage(isFullImage: Boolean) = apply { this.isFullImage = isFullImage }
        fun altText(altText: String) = apply { this.altText = altText }
        fun build(): AmityImageUploadService = AmityImageUploadService(uri, uploadId, isFullImage, altText)
    }
}
