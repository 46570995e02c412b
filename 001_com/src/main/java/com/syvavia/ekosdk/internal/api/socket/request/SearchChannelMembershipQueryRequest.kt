/*
 * Describes a socket request that queries a channel's users, optionally filtered by roles,
 * memberships, sort order and search text, and paged by skip, limit or token.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

internal data class SearchChannelMembershipQueryRequest(
    val channelId: String,
    val roles: List<String>? = null,
    val memberships: List<String>? = null,
    val sortBy: String? = null,
    val options: SearchChannelMembershipQueryOptions? = null,
    val search: String? = null
) : SocketRequest {
    override fun method(): String {
        return "v4/channel.queryUsers"
    }

    /**
     * Every paging field is nullable and defaults to null, and so does the options object itself.
     */
    data class SearchChannelMembershipQueryOptions(
        val skip: Int? = null,
        val limit: Int? = null,
        val token: String? = null
    )
}
