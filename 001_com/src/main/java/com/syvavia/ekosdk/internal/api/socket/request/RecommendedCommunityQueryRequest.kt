/*
 * Describes the socket request that fetches recommended communities, reusing the shared community
 * query options type.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

internal data class RecommendedCommunityQueryRequest(
    var options: CommunityQueryRequest.CommunityQueryOptions = CommunityQueryRequest.CommunityQueryOptions()
) : SocketRequest {
    override fun method(): String {
        return "v3/community.getRecommendedList"
    }
}
