/*
 * Socket request for the v3/post.query method that describes a feed query by target, sort order,
 * deletion, type and options.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

@Deprecated("Use CommunityPostQueryRequest")
data class CommunityFeedQueryRequest(
    val targetId: String,
    val sortBy: String,
    val isDeleted: Boolean?,
    val targetType: String?,
    val feedType: String?,
    val dataTypes: List<String>? = null,
    val options: FeedQueryOptions,
) : SocketRequest {
    override fun method(): String {
        return "v3/post.query"
    }
}
