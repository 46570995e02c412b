/*
 * Socket request for querying messages, built from mutable fields that can be set one by one after
 * construction. Every filter starts as null, while the pagination settings sit in a nested options
 * object that is always present. The method name sent with the request is fixed and does not
 * depend on which fields are filled in.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

data class MessageQueryRequest(

    /**
     * Channel id: querying messages in specific channel.
     */
    var channelId: String? = null,

    /**
     * Type of the messages to query.
     */
    var type: String? = null,

    /**
     * Whether to query deleted messages.
     */
    var isDeleted: Boolean? = null,

    /**
     * Parent id to filter messages.
     */
    var parentId: String? = null,

    /**
     * Control behavior of parentId filter.
     */
    var filterByParentId: Boolean? = null,

    /**
     * Only response events that have some of those tags.
     */
    var tags: List<String>? = null,

    /**
     * Only response events that do not have some of those tags.
     */
    var excludeTags: List<String>? = null,
    /**
     * Pagination options.
     */
    var options: MessageQueryOptions = MessageQueryOptions()
): SocketRequest {

    /**
     * Paging settings, all starting as null. The request creates a fresh instance by default, so
     * options is never null even when no paging is set.
     */
    data class MessageQueryOptions (
        var after: Int? = null,
        var first: Int? = null,
        var before: Int? = null,
        var last: Int? = null,
        var token: String? = null,
        var limit: Int? = null,
        var skip: Int? = null,
        var type: String? = null
    )

    /**
     * Returns the same method name for every query, whatever its filters.
     */
    override fun method(): String {
        return "v3/message.query"
    }

}
