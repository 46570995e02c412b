/*
 * Uploads a generic file to the api/v3/files endpoint and turns the raw progress stream into
 * AmityUploadResult values. The Builder collects the Uri, which only same-module code such as
 * AmityFileRepository can set, and an optional upload id. build() then creates the service, whose
 * makeUploadServiceRequest starts the upload. Emissions below 100 progress become PROGRESS, and
 * progress of exactly 100 is parsed, stored in the local file table and emitted as COMPLETE. Any
 * failure is emitted as an ERROR item instead of ending the stream with onError.
 */
package com.elvivik.socialcloud.sdk.core.file

import android.net.Uri
import co.amity.rxupload.extension.upload
import com.elvivik.socialcloud.sdk.core.AmityFile
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.EkoFileEntity
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.util.AppContext
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * AmityUploadService implementation for generic file upload. This class implements the required configuration
 * for uploading a generic file to the server.
 * @see AmityUploadService
 */
class AmityFileUploadService
private constructor(val uri: Uri, val uploadId: String?): AmityUploadService<AmityUploadResult<AmityFile>>() {

    // Generic files add no extra form parameters to the request.
    override fun getUploadParams(): Map<String, Any> = emptyMap()

    override fun getUploadHeaders(): Map<String, Any> = emptyMap()

    /**
     * A builder class for AmityFileUploadService.
     */
    class Builder {
        // Because it is lateinit, calling build() before fileUri throws an
        // UninitializedPropertyAccessException.
        private lateinit var uri: Uri
        // Stays null unless uploadId() is called, and is passed unchanged to upload as uploadID.
        private var uploadId: String? = null

        internal fun fileUri(uri: Uri) : Builder {
            this.uri = uri
            return this
        }

        fun uploadId(uploadId: String): Builder {
            this.uploadId = uploadId
            return this
        }

        // Each call creates a new service from the current builder values, so one builder can
        // produce several services.
        fun build() = AmityFileUploadService(uri, uploadId)
    }

    /**
     * AmityFileUploadService.makeUploadServiceRequest implementation for uploading a generic file.
     *
     * The function creates and stores a [EkoFileEntity] to the local database once the upload progress
     * reaches 100.
     */
    override fun makeUploadServiceRequest(): Flowable<AmityUploadResult<AmityFile>> {
        return uri.upload(
            context = AppContext.get(),
            endPoint = "api/v3/files",
            headers = uploadHeaders,
            parameters = uploadParams,
            uploadID = uploadId
        ).flatMap { fileProperties ->
            if(fileProperties.progress == 100) {
                // Parsing and the database insert run on the io scheduler, and the resulting
                // entity is delivered on the main thread.
                Single.fromCallable {
                    val entity = parseEkoFileEntity(fileProperties.responseBody)
                    UserDatabase.get().fileDao().let { dao ->
                        entity.filePath = fileProperties.uri.path
                        // filePath is set before the insert, so the stored row keeps the local
                        // path alongside the server fields.
                        dao.insert(entity)
                    }
                    entity
                }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMapPublisher {
                        // Wrapped in a Flowable so that both branches of flatMap return the same
                        // type.
                        Flowable.just(
                            AmityUploadResult.COMPLETE(
                                AmityFile(
                                    id = it.fileId,
                                    path = it.filePath,
                                    fileProperties = fileProperties
                                )
                            )
                        )
                    }
            } else {
                // For example, progress 40 yields PROGRESS carrying the current properties, and
                // only exactly 100 takes the completion branch.
                Flowable.just(AmityUploadResult.PROGRESS(AmityUploadInfo(fileProperties)))
            }
        }.onErrorReturn { error ->
            AmityUploadResult.ERROR(parseErrorResponse(error.message))
        }.toV2()
    }

}
