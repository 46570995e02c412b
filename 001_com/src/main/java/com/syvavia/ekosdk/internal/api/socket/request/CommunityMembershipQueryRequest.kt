/*
 * Holds the member-list query for one community, filtered by membership and role lists, with
 * optional sort, search, and limit and token options.
 */
package com.syvavia.ekosdk.internal.api.socket.request

data class CommunityMembershipQueryRequest(
        val communityId: String,
        val memberships: List<String>?,
        val roles: List<String>?,
        val sortBy: String? = null,
        val options: CommunityMembershipQueryOptions? = null,
        val search: String? = null
) {

    data class CommunityMembershipQueryOptions(
            var limit: Int? = null,
            var token: String? = null
    )
}
