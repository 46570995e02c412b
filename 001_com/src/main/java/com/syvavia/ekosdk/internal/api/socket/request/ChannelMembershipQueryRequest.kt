/*
 * Describes a socket query for a channel's users, sent under method "v3/channel.queryUsers". Only
 * channelId is required. Roles, filter, sort, search and paging options stay null unless the
 * caller gives them.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

data class ChannelMembershipQueryRequest(val channelId: String,
                                    val roles: List<String>? = null,
                                    val filter: String? = null,
                                    val sortBy: String? = null,
                                    val options: ChannelMembershipQueryOptions? = null,
                                    val search: String? = null
) : SocketRequest {

    override fun method(): String {
        return "v3/channel.queryUsers"
    }

    /**
     * Paging settings: skip and limit, or a token. Each may be left null, as may this whole
     * object.
     */
    data class ChannelMembershipQueryOptions(
            val skip: Int? = null,
            val limit: Int? = null,
            val token: String? = null
    )
}
