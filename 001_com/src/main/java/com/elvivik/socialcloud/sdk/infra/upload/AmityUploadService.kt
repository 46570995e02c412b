package com.elvivik.socialcloud.sdk.infra.upload

import co.amity.rxupload.RxUploadService
import com.elvivik.socialcloud.sdk.AmityOkHttp
import com.elvivik.socialcloud.sdk.core.CoreClient
import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.file.AmityFileAccessType
import co.amity.rxupload.FileProperties
import com.elvivik.socialcloud.sdk.core.data.file.RawFileModelMapper
import com.elvivik.socialcloud.sdk.model.core.file.AmityRawFile
import com.elvivik.socialcloud.sdk.model.core.file.upload.AmityUploadInfo
import com.elvivik.socialcloud.sdk.model.core.file.upload.AmityUploadResult
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.syvavia.ekosdk.internal.EkoFileEntity
import com.syvavia.ekosdk.internal.api.EkoEndpoint
import com.syvavia.ekosdk.internal.api.http.AmityLoggingInterceptor
import com.syvavia.ekosdk.internal.api.http.AmityUploadLoggingInterceptor
import com.syvavia.ekosdk.internal.data.converter.EkoGson
import com.syvavia.ekosdk.internal.data.UserDatabase
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.OkHttpClient

/**
 * Base of the upload services: a subclass makes the upload request; [transfer] points the uploader
 * at the upload address with the session's token and runs it.
 */
abstract class AmityUploadService<T : Any> : AmityUploaderParams {

    /** The access type asked for the uploaded file, as set through the core client. */
    protected val accessType: AmityFileAccessType
        get() = CoreClient.getUploadedFileAccessType()

    protected abstract fun makeUploadServiceRequest(): Flowable<T>

    fun transfer(): Flowable<T> = Flowable.defer {
        RxUploadService.setup(EkoEndpoint.uploadUrl, uploadClient)
        makeUploadServiceRequest()
    }

    /**
     * The uploader's reports as results: PROGRESS below 100; at 100 the answer's file is stored,
     * with the local path of the upload, and made into the model by [model] (on the io scheduler);
     * a failure becomes one ERROR.
     */
    protected fun <F : Any> Flowable<FileProperties>.toUploadResults(model: (AmityRawFile) -> F): Flowable<AmityUploadResult<F>> =
        concatMap { fileProps ->
            if (fileProps.progress < 100) {
                Flowable.just<AmityUploadResult<F>>(AmityUploadResult.PROGRESS(AmityUploadInfo(fileProps)))
            } else {
                Single.fromCallable<AmityUploadResult<F>> {
                    val entity = parseEkoFileEntity(fileProps.responseBody).apply { filePath = fileProps.uri.path }
                    UserDatabase.get().fileDao().insert(entity)
                    AmityUploadResult.COMPLETE(model(RawFileModelMapper().map(entity)))
                }.subscribeOn(Schedulers.io()).toFlowable()
            }
        }.onErrorReturn { AmityUploadResult.ERROR(it.parseErrorResponse()) }

    /** The first file of the server's answer (an array of files, or one file). */
    protected fun parseEkoFileEntity(serverResponse: JsonElement): EkoFileEntity {
        val file = if (serverResponse.isJsonArray) serverResponse.asJsonArray.first() else serverResponse
        return EkoGson.get().fromJson(file, EkoFileEntity::class.java)
    }

    /**
     * The uploader's failure as an AmityException: a server answer `{code, message}` keeps its
     * code and status; anything else (an unreadable file, a lost connection) is UNKNOWN with this
     * as its cause.
     */
    protected fun Throwable.parseErrorResponse(): AmityException = try {
        val failure = JsonParser.parseString(message).asJsonObject
        val body = JsonParser.parseString(failure["errorBody"].asString).asJsonObject
        AmityException.create(body["message"].asString, this, body["code"].asInt, failure["errorCode"].asInt)
    } catch (e: Exception) {
        this as? AmityException ?: AmityException.create(message, this, AmityError.UNKNOWN)
    }

    private companion object {
        val uploadClient: OkHttpClient by lazy {
            AmityOkHttp.newBuilder().apply { interceptors().removeAll { it is AmityLoggingInterceptor } }
                .addInterceptor(AmityUploadLoggingInterceptor()).build()
        }
    }
}
