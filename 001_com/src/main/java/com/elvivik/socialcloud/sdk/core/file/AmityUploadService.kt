/*
 * Base for upload services: a subclass supplies the Flowable upload request, transfer() returns
 * it, and the protected helpers turn a server JSON array into its first file entity or an error
 * string into an AmityException.
 */
package com.elvivik.socialcloud.sdk.core.file

import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.elvivik.socialcloud.sdk.core.error.AmityException
import com.elvivik.socialcloud.sdk.log.AmityLog
import com.elvivik.socialcloud.sdk.socket.model.SocketResponse
import com.elvivik.socialcloud.sdk.socket.util.EkoGson
import com.syvavia.core.utils.getCurrentClassAndMethodNames
import com.syvavia.ekosdk.internal.EkoFileEntity
import com.google.gson.JsonElement

import io.reactivex.Flowable

abstract class AmityUploadService<T> : AmityUploaderParams {

    companion object {
        const val UPLOAD_FILE_PATH = "api/v3/files"
    }

    protected abstract fun makeUploadServiceRequest(): Flowable<T>

    fun transfer() = makeUploadServiceRequest()


    protected fun parseEkoFileEntity(serverResponse: JsonElement): EkoFileEntity {
        val listOfEntities =
            EkoGson.get().fromJson(serverResponse, Array<EkoFileEntity>::class.java).toList()
        // first() throws NoSuchElementException if the server returns an empty array.
        return listOfEntities.first()
    }

    protected fun parseErrorResponse(errorResponse: String?): AmityException {
        // Returned unchanged when any parsing step fails, so callers always get an exception,
        // never null.
        var exception = AmityException.create("Unknown", null, AmityError.UNKNOWN)
        try {

            // Parsing happens in two stages: the string is read as AmityErrorUploadService, then
            // its errorBody is read as a SocketResponse; a null or malformed input at either stage
            // ends in the catch.
            val errorUploadService: AmityErrorUploadService =
                EkoGson.get().fromJson(errorResponse, AmityErrorUploadService::class.java)
            val response: SocketResponse =
                EkoGson.get().fromJson(errorUploadService.errorBody, SocketResponse::class.java)

            exception = AmityException.create(response.message, null, response.code)
        } catch (parsingException: Exception) {
            AmityLog.e("${getCurrentClassAndMethodNames()}, ${parsingException.message ?: ""}")
        }
        return exception
    }

}
