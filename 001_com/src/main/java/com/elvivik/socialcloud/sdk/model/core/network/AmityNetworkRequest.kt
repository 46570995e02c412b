package com.elvivik.socialcloud.sdk.model.core.network

/**
 * Equality compares header lists by content, and the body through AmityCapturedBody.equals.
 */
data class AmityNetworkRequest(
    val method: String,
    val url: String,
    /**
     * Multi-value headers — same key can appear twice (e.g. multiple Set-Cookie
     * response headers, multiple Cache-Control request headers). Single-value
     * entries are represented as a one-element list.
     */
    val headers: Map<String, List<String>>,
    val body: AmityCapturedBody? = null,
)
