/*
 * Socket request for querying the reactions on one reference, given by its id and type, with
 * nested paging options.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

data class ReactionQueryRequest(
    var referenceId: String? = null,
    var referenceType: String? = null,
    var options: ReactionQueryOptions = ReactionQueryOptions()
): SocketRequest {
    override fun method(): String {
        return "reaction.query"
    }

    /**
     * Unlike the other optional fields, reactionName defaults to an empty string rather than null.
     */
    data class ReactionQueryOptions(
        var reactionName: String = "",
        var skip: Int? = null,
        var limit: Int? = null,
        var token: String? = null
    )
}
