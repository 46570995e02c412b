/*
 * Describes a socket request that queries video streams by status and deletion flag, paged by an
 * optional limit and token.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

internal data class StreamQueryRequest @JvmOverloads constructor(
    val statuses: List<String>,
    var isDeleted: Boolean,
    var options: StreamQueryOptions = StreamQueryOptions()
) : SocketRequest {
    override fun method(): String {
        return "v3/video-streaming.query"
    }

    data class StreamQueryOptions(
        var limit: Int? = null,
        var token: String? = null
    )
}
