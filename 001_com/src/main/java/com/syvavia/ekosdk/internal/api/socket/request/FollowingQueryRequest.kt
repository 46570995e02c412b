/*
 * Socket request for the users that a user follows, with the same status and options fields as the
 * follower request.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

internal data class FollowingQueryRequest(
    val userId: String? = null,
    var status: String? = null,
    var options: FollowQueryOptions = FollowQueryOptions()
) : SocketRequest {
    override fun method() = "v4/following.getList"

    /**
     * This is a separate type from the follower variant's options, even though the fields match.
     */
    data class FollowQueryOptions(
            var limit: Int? = null,
            var token: String? = null
    )
}
