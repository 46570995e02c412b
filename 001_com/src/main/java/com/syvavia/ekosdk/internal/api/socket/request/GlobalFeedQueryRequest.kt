/*
 * Socket request for the global feed. When no options are passed, it uses a fresh
 * FeedQueryOptions.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

internal data class GlobalFeedQueryRequest(
        val options: FeedQueryOptions = FeedQueryOptions()
) : SocketRequest {
    override fun method() = "v4/global-feed.query"
}
