/*
 * Converts a Retrofit response into an AmityWidgetResponse or an AmityWidgetError. It also builds
 * the errors the repository raises for refused urls, unreachable servers and sessions that never
 * became ready. The response overload reads the body once, capped only on success, and picks up a
 * non-empty ETag header. It then delegates to the status overload, which decides the outcome using
 * the caller's set of accepted codes.
 */
package com.elvivik.socialcloud.sdk.core.data.widget

import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityWidgetError
import com.elvivik.socialcloud.sdk.model.core.widget.AmityWidgetResponse
import com.google.gson.JsonParser
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * The interpretation of a widget answer, and the errors built from one.
 *
 * A successful answer larger than [MAX_BODY_BYTES] is refused.
 */
object WidgetResponseMapper {

    /**
     * 512 × 1024 = 524,288 bytes. readCapped reads one byte past this, so the size check can tell
     * an oversize answer apart from one exactly at the limit.
     */
    const val MAX_BODY_BYTES = 512 * 1024

    /**
     * 204 and 304 complete as [AmityWidgetResponse.NoContent] and
     * [AmityWidgetResponse.NotModified] instead of failing.
     */
    val WIDGET_EXPECTS: Set<Int> = setOf(204, 304)

    val SETUP_EXPECTS: Set<Int> = setOf(304)

    /**
     * Empty, so for a POST a 304 becomes an error and a 204 becomes an empty Body.
     */
    val POST_EXPECTS: Set<Int> = emptySet()

    fun outcome(
        response: Response<ResponseBody>,
        expects: Set<Int>
    ): AmityWidgetResponse {
        val code = response.code()
        val body = if (response.isSuccessful) {
            // An empty body on a 200 is a value
            response.body()?.use(::readCapped) ?: ByteArray(0)
        } else {
            // The error body may carry the error code.
            response.errorBody()?.use { it.bytes() } ?: ByteArray(0)
        }
        // An empty ETag header is treated as absent, so Body.etag is either null or non-empty.
        val etag = response.headers()["ETag"]?.takeIf { it.isNotEmpty() }
        return outcome(code, body, etag, expects)
    }

    fun outcome(
        status: Int,
        body: ByteArray,
        etag: String?,
        expects: Set<Int>
    ): AmityWidgetResponse = when {
        // Order matters because the accepted codes are tested before the 2xx range. An unaccepted
        // 304 therefore reaches errorFor and maps to UNKNOWN, while an unaccepted 204 is still 2xx
        // and becomes a Body.
        status == 204 && 204 in expects ->
            AmityWidgetResponse.NoContent

        status == 304 && 304 in expects ->
            AmityWidgetResponse.NotModified

        status !in 200..299 -> throw errorFor(status, String(body))

        // Only 2xx bodies get this far, so only capped bodies are measured. A 600 KB answer is
        // read as 524,289 bytes and lands here.
        body.size > MAX_BODY_BYTES -> throw AmityWidgetError(
            message = "an answer over 512 KB",
            error = AmityError.MALFORMED_DATA,
            status = status
        )

        else -> AmityWidgetResponse.Body(json = String(body), etag = etag)
    }

    /**
     * A visitor usage limit code in the body takes precedence; otherwise the status
     * picks the error.
     */
    fun errorFor(status: Int, body: String?): AmityWidgetError {
        // A 429 whose body carries the visitor limit code yields VISITOR_USAGE_LIMIT_EXCEEDED, not
        // RPC_RATE_LIMIT_ERROR. A 500 with any other body yields UNKNOWN.
        val mapped = when {
            isVisitorLimit(body.orEmpty()) -> AmityError.VISITOR_USAGE_LIMIT_EXCEEDED
            status == 401 -> AmityError.UNAUTHORIZED_ERROR
            status == 403 -> AmityError.FORBIDDEN_ERROR
            status == 404 -> AmityError.ITEM_NOT_FOUND
            status == 409 -> AmityError.WIDGET_CORE_UNSUPPORTED
            status == 410 -> AmityError.WIDGET_UNAVAILABLE
            status == 422 -> AmityError.WIDGET_INVALID_REQUEST
            status == 429 -> AmityError.RPC_RATE_LIMIT_ERROR
            else -> AmityError.UNKNOWN
        }
        // An empty body string is stored as a null responseBody.
        return AmityWidgetError(
            message = "the widget service answered $status",
            error = mapped,
            status = status,
            body = body?.takeIf { it.isNotEmpty() }
        )
    }

    /**
     * An [AmityWidgetError] passes through unchanged, so its category is not folded
     * into [AmityError.CONNECTION_ERROR]; anything else becomes a connection error.
     */
    fun unreachable(cause: Throwable): AmityWidgetError =
        cause as? AmityWidgetError ?: AmityWidgetError(
            message = "no answer: $cause",
            error = AmityError.CONNECTION_ERROR,
            cause = cause
        )

    fun refused(url: String): AmityWidgetError = AmityWidgetError(
        message = "refused a widget url outside the SDK's widget paths: $url",
        error = AmityError.CONNECTION_ERROR
    )

    /** The client never became able to hold this request at all. */
    fun sessionNotReady(cause: Throwable?): AmityWidgetError = AmityWidgetError(
        message = "the session never became ready",
        error = AmityError.ESTABLISHING_ERROR,
        cause = cause
    )

    /** Whether the body is a JSON object whose numeric `code` is the visitor usage limit. */
    private fun isVisitorLimit(text: String): Boolean {
        // The prefix test skips parsing for text that cannot be a JSON object.
        if (!text.trimStart().startsWith("{")) return false
        // runCatching turns malformed JSON or a non-object into false. A missing code field gives
        // null, which also returns false.
        val code = runCatching {
            JsonParser.parseString(text).asJsonObject.get("code")
        }.getOrNull() ?: return false
        if (!code.isJsonPrimitive || !code.asJsonPrimitive.isNumber) return false
        // Both sides are widened to Long, so a numeric code written with a fractional part is
        // truncated before the comparison.
        return code.asNumber.toLong() == AmityError.VISITOR_USAGE_LIMIT_EXCEEDED.code.toLong()
    }

    /** Reads at most [MAX_BODY_BYTES] + 1, so an unbounded stream is refused rather
     *  than buffered. */
    private fun readCapped(body: ResponseBody): ByteArray {
        val source = body.source()
        // Buffers up to MAX_BODY_BYTES + 1 bytes or until the stream ends, whichever comes first.
        source.request(MAX_BODY_BYTES + 1L)
        // A 10-byte body yields 10 bytes. Any body above the limit yields exactly 524,289 bytes,
        // which outcome then refuses.
        val count = minOf(source.buffer.size, MAX_BODY_BYTES + 1L)
        return source.buffer.readByteArray(count)
    }
}
