/*
 * Describes the socket request for the top trending communities, using the same community query
 * options as the recommended list request.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

internal data class TrendingCommunityQueryRequest(
    var options: CommunityQueryRequest.CommunityQueryOptions = CommunityQueryRequest.CommunityQueryOptions()
) : SocketRequest {

    /**
     * The method name is fixed; only the options vary per request.
     */
    override fun method(): String {
        return "v3/community.getTopTrendingList"
    }
}
