/*
 * Turns OkHttp request and response bodies into size-capped AmityCapturedBody snapshots, returning
 * null when there is nothing to capture, recording is inactive, or capture fails. Response bodies
 * are read through peekBody so the caller can still consume them, and gzip content is inflated
 * before capping. Request bodies are written into a fresh buffer. Both paths end in
 * buildCapturedBody, which applies the byte limit and records lengths and truncation.
 */
package com.syvavia.ekosdk.internal.api.http

import com.elvivik.socialcloud.sdk.model.core.network.AmityCapturedBody
import okhttp3.Headers
import okhttp3.Request
import okhttp3.Response
import java.io.EOFException
import okio.Buffer
import okio.GzipSource

internal object NetworkBodyCaptureService {

    data class Limits(
        val maxBodyBytes: Long = DEFAULT_MAX_BODY_BYTES,
        val captureRequestBodies: Boolean = true,
    )

    /**
     * 256 KiB, that is 262144 bytes.
     */
    const val DEFAULT_MAX_BODY_BYTES: Long = 256L * 1024L

    private val TEXTUAL_TYPES = listOf(
        "application/json",
        "application/xml",
        "text/",
        "application/x-www-form-urlencoded",
        "application/javascript",
    )

    fun captureResponseBody(response: Response, limits: Limits = Limits()): AmityCapturedBody? {
        if (!NetworkActivityRecorder.isActive()) return null
        val body = response.body ?: return null
        // 204 and 304 responses and HEAD requests carry no body content, so nothing is captured.
        if (response.code == 204 || response.code == 304) return null
        if (response.request.method == "HEAD") return null
        return try {
            // Peek one byte past the limit so truncation can be detected.
            val peek = response.peekBody(limits.maxBodyBytes + 1L)
            val buffer = Buffer().also { it.write(peek.bytes()) }
            if (buffer.size == 0L) return null
            val encoding = response.header(HEADER_CONTENT_ENCODING)
            // A null header compares unequal, so responses without Content-Encoding take the plain
            // path.
            val gzipped = encoding.equals("gzip", ignoreCase = true)
            // For gzip, wireLength is the compressed byte count seen in the peek, not the
            // inflated size.
            val wireSize = if (gzipped) buffer.size else null
            val decoded = if (gzipped) {
                val inflated = Buffer()
                GzipSource(buffer.clone()).use { source ->
                    try {
                        inflated.writeAll(source)
                    } catch (_: EOFException) {
                        // A peek cut at the limit ends mid-stream; keep what was inflated so far.
                    }
                }
                inflated
            } else {
                buffer
            }
            // For a plain body, wireLength equals the peeked size, so a 1000000-byte response
            // yields 262145 peeked bytes, 262144 kept, and truncated set.
            buildCapturedBody(
                decoded = decoded,
                maxBodyBytes = limits.maxBodyBytes,
                wireLength = wireSize ?: decoded.size,
                contentEncoding = if (gzipped) encoding else null,
                contentType = body.contentType()?.toString(),
            )
        } catch (_: Throwable) {
            // Any failure while peeking or inflating yields null, so capture never fails the call
            // being recorded.
            null
        }
    }

    fun captureRequestBody(request: Request, limits: Limits = Limits()): AmityCapturedBody? {
        if (!NetworkActivityRecorder.isActive()) return null
        if (!limits.captureRequestBodies) return null
        val body = request.body ?: return null
        // One-shot and duplex bodies are skipped because writing them here would use up the write
        // the network needs; multipart bodies are skipped too.
        if (body.isOneShot() || body.isDuplex()) return null
        val contentType = body.contentType()?.toString()
        if (contentType != null && contentType.startsWith("multipart/")) return null
        return try {
            val buffer = Buffer()
            body.writeTo(buffer)
            if (buffer.size == 0L) return null
            buildCapturedBody(
                decoded = buffer,
                maxBodyBytes = limits.maxBodyBytes,
                wireLength = buffer.size,
                contentEncoding = null,
                contentType = contentType,
            )
        } catch (_: Throwable) {
            null
        }
    }

    private fun buildCapturedBody(
        decoded: Buffer,
        maxBodyBytes: Long,
        wireLength: Long,
        contentEncoding: String?,
        contentType: String?,
    ): AmityCapturedBody {
        val size = decoded.size
        // decodedLength is the full decoded length while bytes are capped. For example, 300000 bytes with a
        // 262144 limit keeps 262144 bytes and sets truncated.
        val truncated = size > maxBodyBytes
        // Reading drains decoded. A body of exactly 262144 bytes is kept whole and not flagged,
        // because the check is strictly greater.
        val bytes = if (truncated) decoded.readByteArray(maxBodyBytes) else decoded.readByteArray()
        return AmityCapturedBody(
            bytes = bytes,
            decodedLength = size,
            wireLength = wireLength,
            contentEncoding = contentEncoding,
            truncated = truncated,
            contentType = contentType,
        )
    }

    /**
     * Matches case-insensitively against TEXTUAL_TYPES anywhere in the string, so
     * application/json; charset=utf-8 and Text/Plain both count as textual, while null does not.
     */
    fun isTextual(contentType: String?): Boolean {
        if (contentType == null) return false
        val ct = contentType.lowercase()
        return TEXTUAL_TYPES.any { ct.startsWith(it) || ct.contains(it) }
    }

    private const val HEADER_CONTENT_ENCODING = "Content-Encoding"

    /**
     * Delegates to OkHttp, grouping each header name with all of its values.
     */
    fun toMultimap(headers: Headers): Map<String, List<String>> = headers.toMultimap()
}
