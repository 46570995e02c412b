/*
 * Holds one captured HTTP body as raw bytes, together with its decoded and wire sizes, its content
 * encoding, a truncation flag and its content type. The class overrides equality and hashing
 * because the data-class defaults would compare the byte array by reference, so two bodies with
 * identical bytes would not be equal.
 */
package com.elvivik.socialcloud.sdk.model.core.network

/** One captured HTTP body (best-effort; may be truncated). */
data class AmityCapturedBody(
    val bytes: ByteArray,
    val decodedLength: Long? = null,
    val wireLength: Long? = null,
    /** Non-null when [bytes] are still Content-Encoding-compressed. */
    val contentEncoding: String? = null,
    val truncated: Boolean = false,
    val contentType: String? = null,
) {
    val isCompressed: Boolean get() = contentEncoding != null

    // Compares the captured bytes by content rather than by array identity.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AmityCapturedBody) return false
        return bytes.contentEquals(other.bytes) &&
            decodedLength == other.decodedLength &&
            wireLength == other.wireLength &&
            contentEncoding == other.contentEncoding &&
            truncated == other.truncated &&
            contentType == other.contentType
    }

    override fun hashCode(): Int {
        // The hash starts from contentHashCode so that it agrees with the content-based equals.
        // Each nullable field adds 0 when it is null, and every field is folded in with the
        // multiplier 31.
        var result = bytes.contentHashCode()
        result = 31 * result + (decodedLength?.hashCode() ?: 0)
        result = 31 * result + (wireLength?.hashCode() ?: 0)
        result = 31 * result + (contentEncoding?.hashCode() ?: 0)
        result = 31 * result + truncated.hashCode()
        result = 31 * result + (contentType?.hashCode() ?: 0)
        return result
    }
}
