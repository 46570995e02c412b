/*
 * Paging options with optional skip, limit and token, all defaulting to null.
 */
package com.syvavia.ekosdk.internal.api.socket.request

data class FeedQueryOptions(
        val skip: Int? = null,
        val limit: Int? = null,
        val token: String? = null
)
