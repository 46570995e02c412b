/*
 * Pairs a Throwable with a message that is never null. Instances come only from from(), and
 * Guava's nullToEmpty turns a null message into an empty string.
 */
package com.elvivik.socialcloud.sdk.core.error

import com.google.common.base.Strings

/**
 * Object representing asynchronous error.
 */
class AmityAsyncError private constructor(val throwable: Throwable, message: String?) {
    /**
     * Error message.
     */
    val message: String = Strings.nullToEmpty(message)

    companion object {

        /**
         * Create async error from throwable and error message.
         *
         * @param throwable [Throwable] to create async error from.
         * @param message error message.
         * @return created async error object.
         */
        @JvmStatic
        fun from(throwable: Throwable, message: String): AmityAsyncError {
            return AmityAsyncError(throwable, message)
        }
    }
}
