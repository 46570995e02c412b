/*
 * Socket request for the follower list of a user, with an optional status filter and an options
 * object that is always present.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

internal data class FollowerQueryRequest(
    val userId: String? = null,
    var status: String? = null,
    var options: FollowQueryOptions = FollowQueryOptions()
) : SocketRequest {
    override fun method() = "v4/followers.getList"

    /**
     * Nested limit and token, both null by default.
     */
    data class FollowQueryOptions(
            var limit: Int? = null,
            var token: String? = null
    )
}
