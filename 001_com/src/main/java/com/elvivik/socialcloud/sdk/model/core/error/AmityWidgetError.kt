package com.elvivik.socialcloud.sdk.model.core.error

/**
 * An error surfaced by the widget action pipeline. Extends [AmityException]
 * while still carrying the structured fields consumers need to branch on:
 *
 * - [code] — the framework `AmityError.code`.
 * - [status] — the HTTP status surfaced by the transport, when there was one.
 * - [body] — the raw error body, when present.
 */
class AmityWidgetError(
    message: String?,
    error: AmityError,
    val status: Int? = null,
    val body: String? = null,
    cause: Throwable? = null,
) : AmityException(
    message = message,
    cause = cause,
    code = error.code,
    status = status,
)
