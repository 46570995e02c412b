/*
 * Holds the parameters of a user-feed query, and method() supplies the socket method name it is
 * sent under.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

@Deprecated(message = "Use PostQueryRequest")
data class UserFeedQueryRequest(
    val userId: String,
    val sortBy: String,
    val isDeleted: Boolean? = null,
    val dataTypes: List<String>? = null,
    val options: FeedQueryOptions,
): SocketRequest {
    override fun method() = "v3/user-feed.query"
}
