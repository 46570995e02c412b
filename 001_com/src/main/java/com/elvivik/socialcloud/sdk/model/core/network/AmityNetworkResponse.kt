/*
 * Holds a network response's status code, header value lists, and optional message, body and
 * length.
 */
package com.elvivik.socialcloud.sdk.model.core.network

data class AmityNetworkResponse(
    val statusCode: Int,
    val message: String? = null,
    val headers: Map<String, List<String>>,
    val body: AmityCapturedBody? = null,
    val contentLength: Long? = null,
)
