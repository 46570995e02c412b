/*
 * Maps numeric server error codes to named enum constants. The codes are grouped by HTTP-like
 * category, and every constant's code is distinct. That makes a first-match search by code
 * unambiguous. The two from() lookups turn either an AmityException or a raw code into a constant.
 * Any code with no match falls back to UNKNOWN.
 */
package com.elvivik.socialcloud.sdk.core.error

import com.elvivik.socialcloud.sdk.log.AmityLog
import com.elvivik.socialcloud.sdk.model.core.error.AmityException

/**
 * Enum of possible asynchronous error types.
 */
enum class AmityError(val code: Int) {

    // 500 Internal Server Error
    /**
     * [**Internal Server Error**] An error occurred while processing the request.
     */
    BUSINESS_ERROR(500000),

    // 401 Unauthorized
    /**
     * [**Unauthorized**] User is not logged in or signature is invalid
     */
    UNAUTHORIZED_ERROR(400100),

    // 404 Not Found
    /**
     * [**Not Found**] The requested data or endpoint could not be found.
     */
    ITEM_NOT_FOUND(400400),

    // 400 Bad Request
    /**
     * [**Bad Request**] Invalid parameter during API call.
     */
    BAD_REQUEST_ERROR(400000),
    /**
     * [**Bad Request**] Invalid regular expression.
     */
    INVALID_REGULAR_EXPRESSION(400001),
    /**
     * [**Bad Request**] Video format is invalid.
     */
    VIDEO_FORMAT_INVALID(400002),
    /**
     * [**Bad Request**] Duplicated unique data identifier.
     */
    CONFLICT(400900),

    // 403 Forbidden
    /**
     * [**Forbidden**] In case of no-permission of certain call.
     */
    FORBIDDEN_ERROR(400300),
    /**
     * [**Forbidden**] Permission denied.
     */
    PERMISSION_DENIED(400301),
    /**
     * [**Forbidden**] User is currently muted.
     */
    USER_IS_MUTED(400302),
    /**
     * [**Forbidden**] Channel is set to broadcast-only mode, only moderators can write to the channel.
     */
    CHANNEL_IS_MUTED(400303),
    /**
     * [**Forbidden**] User is banned and cannot access to current channel.
     */
    USER_IS_BANNED(400304),
    /**
     * [**Forbidden**] The maximum number of users supported has been exceeded.
     */
    NUMBER_OF_MEMBER_EXCEED(400305),
    /**
     * [**Forbidden**] User is exempt from the banned words.
     */
    EXEMPT_FROM_BAN(400306),
    /**
     * [**Forbidden**] The number of identical messages has exceeded.
     */
    MAX_REPETITION_EXCEED(400307),
    /**
     * [**Forbidden**] The message contains banned words and cannot be sent.
     */
    BAN_WORD_FOUND(400308),
    /**
     * [**Forbidden**] Sending message containing link is not allowed.
     */
    LINK_NOT_ALLOWED(400309),
    /**
     * [**Forbidden**] The number of members has exceeded.
     */
    TOO_MANY_MEMBER_ERROR(400310),
    /**
     * [**Forbidden**] The request has been throttled.
     */
    RPC_RATE_LIMIT_ERROR(400311),
    /**
     * [**Forbidden**] User is globally banned across the entire app.
     */
    USER_IS_GLOBAL_BANNED(400312),
    /**
     * [**Forbidden**] User cannot leave the channel if there is no other moderator in the channel.
     */
    USER_IS_LAST_MODERATOR(400317),
    /**
     * [**Forbidden**] User cannot leave the channel if there is no other member in the channel.
     */
    USER_IS_LAST_MEMBER(400318),

    /**
     * [**Forbidden**] Push notification is turned off in network settings.
     */
    NETWORK_NOTIFICATION_IS_OFF(400319),

    // 800 General Server Errors
    /**
     * [**General Server Error**] Invalid parameter during API call.
     */
    INVALID_PARAMETER(800110),
    /**
     * [**General Server Error**] The JSON message is malformed or incorrectly formatted.
     */
    MALFORMED_DATA(800130),
    /**
     * [**General Server Error**] Size of the uploaded file has exceeded.
     */
    FILE_SIZE_EXCEEDED(800140),
    /**
     * [**General Server Error**] Request cannot be fulfilled.
     */
    UNSUPPORTED(800800),

    /**
     * [**General Server Error**] Cannot create connection to the server.
     */
    CONNECTION_ERROR(800210),
    // 810 User
    /**
     * [**User**] User is not found or doesn't exist.
     */
    UNKNOWN_USER(810000),
    // Authentication Errors
    /**
     * [**Authentication**] Missing API key during user registration.
     */
    MISSING_API_KEY(810100),

    /**
     * [**General Server Error**] User is not logged in.
     */
    NOT_LOGGED_IN(800401),

    /**
     * [**General Server Error**] Error occurred while user is trying to establish websocket connection.
     */
    ESTABLISHING_ERROR(800402),

    /**
     * [**General Server Error**] Token user used is expired.
     */
    TOKEN_EXPIRED(800403),
    /**
     * [**General Server Error**] Unknown error occurred.
     */
    UNKNOWN(800000);

    /**
     * Check if this [AmityError] equals to the specified one.
     *
     * @param other [AmityError] to compare with.
     *
     * @return true if 2 [AmityError]s are equal.
     */
    fun `is`(other: AmityError?): Boolean {
        // Enum constants are singletons, so this is an identity check; a null argument always
        // gives false.
        return this == other
    }


    companion object {
        /**
         * The fully qualified class name is used as the log tag for unmatched codes.
         */
        private val TAG = AmityError::class.java.name

        /**
         * Create error enum from [Throwable].
         *
         * @return error enum.
         */
        @JvmStatic
        fun from(t: Throwable?): AmityError {
            // Only an AmityException carries a code. Anything else, including null, maps to
            // UNKNOWN without logging.
            val error: AmityError
            if (t is AmityException) {
                val errorCode = t.code
                // This is a linear search over values(). For example, an exception with code
                // 400302 yields USER_IS_MUTED, while code 123 matches nothing.
                error = values()
                        .firstOrNull {
                            it.code == errorCode
                        } ?: run {
                    // An unmatched code is logged before falling back, so the server's number is
                    // not lost silently even though UNKNOWN reports 800000.
                    AmityLog.tag(TAG).e("Unknown error code from server: %s", errorCode)
                    UNKNOWN
                }
            } else {
                error = UNKNOWN
            }
            return error
        }

        /**
         * Same lookup as above but with no logging. AmityException uses it to map codes parsed
         * from server error bodies; 999 would return UNKNOWN.
         */
        fun from(code: Int): AmityError {
            return AmityError.values().find { it.code == code } ?: AmityError.UNKNOWN
        }
    }
}
