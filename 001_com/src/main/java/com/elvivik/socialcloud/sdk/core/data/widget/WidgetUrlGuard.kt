/*
 * Validates a widget action URL and returns the parsed HttpUrl, or null at the first failed check.
 * rawPath pulls the still-encoded path out of the input, so encoded separators and dot-segments
 * are caught before OkHttp parses and normalizes the URL. The URL is then resolved, relative to
 * the first origin or as an absolute URL, and checked against every configured origin. The
 * action-prefix test runs last.
 */
package com.elvivik.socialcloud.sdk.core.data.widget

import java.util.Locale
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Same-origin gate for a widget action URL. Accepts a RELATIVE path (leading `/`, no `//`)
 * or an `http`/`https` URL same-origin (scheme + host + **port** match) to a configured
 * origin. The raw path fails closed: an encoded `%2f`, `%2e`, `%5c` or `%25`, a backslash,
 * or a `.`/`..` segment is rejected. Only `/api/v1/widgets/...` paths are allowed.
 */
object WidgetUrlGuard {

    const val ACTION_PREFIX = "/api/v1/widgets/"

    private val ENCODED_SEPARATORS = listOf("%2f", "%2e", "%5c", "%25")

    fun resolve(url: String, origins: List<HttpUrl>): HttpUrl? {
        // An empty origins list always yields null. Only the first origin is used as the base for
        // relative paths, but any origin can satisfy the same-origin test.
        val base = origins.firstOrNull() ?: return null
        if (url.contains('\\')) return null
        val rawPath = rawPath(url) ?: return null
        // Raw-path checks: reject encoded separators and dot-segments before parsing.
        if (rawPath.isEmpty() || !rawPath.startsWith("/")) return null
        // Lowercasing with the root locale lets "%2F" and "%2f" both match, whatever the device
        // locale is.
        val loweredPath = rawPath.lowercase(Locale.ROOT)
        if (ENCODED_SEPARATORS.any { loweredPath.contains(it) }) return null
        // Splitting "/a/../b" gives "", "a", "..", "b", so the ".." is caught. A segment such as
        // "..." still passes.
        if (rawPath.split('/').any { it == "." || it == ".." }) return null
        val resolved = when {
            // Relative: protocol-relative URLs were already rejected by rawPath — resolve against the origin.
            url.startsWith("/") && !url.startsWith("//") -> base.resolve(url)
            else -> url.toHttpUrlOrNull()
        } ?: return null
        // Same-origin: scheme + host + port match a configured origin.
        if (origins.none {
                it.scheme == resolved.scheme && it.host == resolved.host && it.port == resolved.port
            }
        ) return null
        // Action allowlist — the encoded request path must start with `/api/v1/widgets/`
        // and name an action, not just the bare prefix.
        val path = resolved.encodedPath
        // "/api/v1/widgets/" is exactly as long as the prefix and is rejected, while
        // "/api/v1/widgets/x" passes.
        if (!path.startsWith(ACTION_PREFIX) || path.length <= ACTION_PREFIX.length) return null
        return resolved
    }

    /** The raw (still percent-encoded) path portion of [url], before any decoding. */
    private fun rawPath(url: String): String? {
        // The query and fragment are cut off first, so their contents are never treated as path.
        val withoutFragment = url.substringBefore('#').substringBefore('?')
        if (withoutFragment.startsWith("/") && !withoutFragment.startsWith("//")) return withoutFragment
        val scheme = withoutFragment.substringBefore("://", "").lowercase(Locale.ROOT)
        if (scheme != "https" && scheme != "http") return null
        val afterAuthority = withoutFragment.substringAfter("://")
        val start = afterAuthority.indexOf('/')
        // An authority with no slash yields "", which resolve rejects.
        return if (start < 0) "" else afterAuthority.substring(start)
    }
}
