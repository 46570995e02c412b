/*
 * Uploads an audio file from a Uri and reports the outcome as a stream of upload results. The
 * Builder collects the Uri and an optional upload id, and build creates the service.
 * makeUploadServiceRequest performs the transfer: every progress update below 100 is emitted as
 * PROGRESS, while the update at 100 triggers parsing the server response, saving the file record
 * to the local database and emitting COMPLETE. Any failure in the chain becomes a single ERROR
 * item instead of an error signal.
 */
package com.elvivik.socialcloud.sdk.core.file

import android.net.Uri

import co.amity.rxupload.extension.upload

import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.util.AppContext

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The `AmityAudioUploadService` class provides functionality for uploading audio files.
 *
 * This class allows you to upload an audio file and provides a method to generate the upload flow.
 * It supports associating the upload with an upload ID.
 *
 * Example usage:
 * ```kotlin
 * val uploadService = AmityAudioUploadService.Builder()
 *      .fileUri(uri)
 *      .uploadId(uploadId) // Optional
 *      .build()
 * ```
 */
class AmityAudioUploadService private constructor(
    val uri: Uri,
    val uploadId: String?,
) :
    AmityUploadService<AmityUploadResult<AmityAudio>>() {
    /**
     * No extra form parameters are sent with the upload, and the same holds for headers below.
     */
    override fun getUploadParams(): Map<String, Any> {
        return mapOf()
    }

    override fun getUploadHeaders(): Map<String, Any> {
        return mapOf()
    }

    /**
     * The transfer runs on the io scheduler, and results are observed on the Android main thread.
     * For example, updates with progress 30 and 70 each pass through as PROGRESS, and the one with
     * progress 100 is replaced by a COMPLETE carrying the stored file id. toV2 adapts the chain to
     * the io.reactivex Flowable this method declares.
     */
    override fun makeUploadServiceRequest(): Flowable<AmityUploadResult<AmityAudio>> {
        return uri.upload(
            context = AppContext.get(),
            url = "api/v3/files",
            params = getUploadParams(),
            headers = getUploadHeaders(),
            uploadId = uploadId
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { fileProperties ->
                if (fileProperties.progress == 100) {
                    // when file is uploaded, insert to DB but return original file uri
                    Single.fromCallable {
                        // The database insert runs inside fromCallable on the io scheduler, so the
                        // main thread does not wait on it. The stored entity gets the local path
                        // of the uploaded Uri, and the returned entity supplies the id and path
                        // for the result.
                        val file = fileProperties.responseBody.parseEkoFileEntity()
                        val fileDao = UserDatabase.get().fileDao()
                        file.filePath = fileProperties.uri.path
                        fileDao.insert(file)
                        file
                    }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .flatMapPublisher {
                            Flowable.just(
                                AmityUploadResult.COMPLETE(
                                    AmityAudio(
                                        id = it.fileId,
                                        path = it.filePath,
                                        fileProperties = fileProperties
                                    )
                                )
                            )
                        }
                } else {
                    Flowable.just(AmityUploadResult.PROGRESS(AmityUploadInfo(fileProperties)))
                }
            }
            .onErrorReturn {
                // onErrorReturn ends the stream after converting the failure, so subscribers see
                // one ERROR item followed by completion rather than onError.
                AmityUploadResult.ERROR(
                    throwable = it.message.parseErrorResponse()
                )
            }.toV2()
    }

    /**
     * Builder for creating an [AmityAudioUploadService] instance.
     */
    class Builder {
        /**
         * lateinit: fileUri must be called before build, otherwise reading uri in build throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var uri: Uri
        /**
         * Stays null unless uploadId is called, and the null is passed to the upload as is.
         */
        private var uploadId: String? = null

        /**
         * Sets the URI of the audio file to be uploaded.
         *
         * @param uri The URI of the audio file.
         * @return This Builder.
         */
        internal fun fileUri(uri: Uri): Builder {
            this.uri = uri
            return this
        }

        /**
         * Associates an upload ID with the [AmityAudioUploadService].
         *
         * @param uploadId The unique identifier for the upload.
         * @return This Builder.
         */
        fun uploadId(uploadId: String): Builder {
            this.uploadId = uploadId
            return this
        }

        /**
         * Builds an [AmityAudioUploadService] instance with the specified parameters.
         *
         * @return An [AmityAudioUploadService] instance.
         */
        fun build(): AmityAudioUploadService {
            return AmityAudioUploadService(
                uri = uri,
                uploadId = uploadId
            )
        }
    }
}
