/*
 * Holds the category-list query: sort order, deleted filter, and limit and token options.
 */
package com.syvavia.ekosdk.internal.api.socket.request

data class CommunityCategoriesQueryRequest(
        var sortBy: String? = null,
        var isDeleted: Boolean? = null,
        var options: CommunityCategoriesQueryOptions = CommunityCategoriesQueryOptions()
) {
    data class CommunityCategoriesQueryOptions(
            var limit: Int? = null,
            var token: String? = null
    )
}
