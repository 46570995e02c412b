/*
 * Carries a numeric Amity error code alongside the usual message and cause. The create overloads
 * build instances. The error-enum overload stores only that constant's code. fromThrowable and
 * fromResponse turn HTTP failures into this type by reading the server's JSON error body, which
 * holds the fields "code" and "message". Any body that cannot be parsed, and any other kind of
 * failure, falls back to a fixed message with UNKNOWN or CONNECTION_ERROR.
 */
package com.elvivik.socialcloud.sdk.model.core.error

import okhttp3.Response
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException

/**
 * An exception carrying an Amity error code.
 */
open class AmityException protected constructor(
        message: String?,
        cause: Throwable?,
        val code: Int,
        status: Int? = null
) : Exception(message, cause) {

    /**
     * The HTTP status of the response that carried the error, or null when there was none.
     */
    val httpStatusCode: Int? = status
    companion object {

        @JvmStatic
        fun create(message: String?, cause: Throwable?, code: Int, status: Int? = null): AmityException {
            return AmityException(message, cause, code, status)
        }

        /**
         * Only error.code is kept, so a code that AmityError.from mapped to UNKNOWN is stored as
         * 800000.
         */
        fun create(message: String?, cause: Throwable?, error: AmityError, status: Int? = null): AmityException {
            return create(message, cause, error.code, status)
        }

        /**
         * Every branch sets the cause to null, so the returned exception does not chain the
         * throwable passed in.
         */
        fun fromThrowable(throwable: Throwable): AmityException {
            return when {
                throwable is HttpException -> {
                    // string() reads the error body. The returns inside let exit fromThrowable
                    // directly, so the when expression only yields a value from the run block. For
                    // example, {"code":400304,"message":"banned"} becomes USER_IS_BANNED with the
                    // message "banned".
                    throwable.response()?.errorBody()?.string()?.let {
                        try {
                            val error = JSONObject(it)
                            val code = error.getInt("code")
                            val message = error.getString("message")

                            return create(
                                    message = message,
                                    cause = null,
                                    error = AmityError.from(code),
                                    status = throwable.code()
                            )
                        } catch (e: Exception) {
                            // This branch is reached for non-JSON text or when "code" or "message"
                            // is missing or of the wrong type.
                            return create(
                                    message = "corrupted error format",
                                    cause = null,
                                    error = AmityError.UNKNOWN,
                                    status = throwable.code()
                            )
                        }
                    } ?: run {
                        // This branch is reached when the response or its error body is null.
                        create(
                                message = "unknown error",
                                cause = null,
                                error = AmityError.UNKNOWN
                        )
                    }
                }
                // Transport failures such as a dropped connection or a timeout land here and are
                // reported as CONNECTION_ERROR.
                throwable is IOException -> {
                    create(
                            message = "network error",
                            cause = null,
                            error = AmityError.CONNECTION_ERROR
                    )
                }
                else -> {
                    create(
                            message = "unknown error",
                            cause = null,
                            error = AmityError.UNKNOWN
                    )
                }
            }
        }

        fun fromResponse(response: Response): AmityException {
            try {
                // peekBody copies the body without consuming it, so the response can still be read
                // after this call. The Long.MAX_VALUE limit means the whole body is copied.
                val error = JSONObject(response.peekBody(Long.MAX_VALUE).string())
                val code = error.getInt("code")
                val message = error.getString("message")

                return create(
                        message = message,
                        cause = null,
                        error = AmityError.from(code),
                        status = response.code
                )
            } catch (e: Exception) {
                return create(
                        message = "corrupted error format",
                        cause = null,
                        error = AmityError.UNKNOWN,
                        status = response.code
                )
            }
        }
    }
}
