package com.syvavia.ekosdk.internal.api.socket.request

/**
 * A query of the comments on one reference: top-level ones, or the replies to parentId when
 * isFilterByParentId is set. The options pick the page: the first (limitFirst) or last (limitLast)
 * comments in order of creation, or the page a token names.
 */
data class CommentQueryRequest(
    val referenceId: String,
    val referenceType: String,
    val isFilterByParentId: Boolean,
    val parentId: String?,
    val isDeleted: Boolean?,
    val sortBy: String? = null,
    val options: CommentQueryRequestOptions = CommentQueryRequestOptions(),
    val attachmentFilter: CommentQueryAttachmentFilter? = null,
) {
    data class CommentQueryRequestOptions(
        val limit: Int? = null,
        val skip: Int? = null,
        val type: String? = null,
        val token: String? = null,
        val limitFirst: Int? = null,
        val limitLast: Int? = null,
        val lastPageToken: String? = null,
    )

    /** Comments of any of the data types, or of exactly them (matchType "any" or "exact"). */
    data class CommentQueryAttachmentFilter(val dataTypes: List<String>, val matchType: String)
}
