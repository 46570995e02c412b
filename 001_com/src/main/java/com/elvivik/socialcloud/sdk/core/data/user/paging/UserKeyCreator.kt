/*
 * Describes a user list query to the dynamic query stream machinery. It supplies a parameter map
 * that identifies the query and a filter condition that excludes deleted users.
 */
package com.elvivik.socialcloud.sdk.core.data.user.paging

import com.elvivik.socialcloud.sdk.api.core.user.search.AmityUserSortOption
import com.elvivik.socialcloud.sdk.model.core.search.AmitySearchUserBy
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator

class UserKeyCreator(
    private val keyword: String?,
    private val matchType: String?,
    private val sortBy: AmityUserSortOption,
    private val searchBy: List<AmitySearchUserBy>? = null
) : DynamicQueryStreamKeyCreator {

    /**
     * A null keyword or matchType becomes an empty string, and a null searchBy becomes an empty
     * list, so an absent value and an empty one produce the same key map.
     */
    override fun toMap(): Map<String, Any> = mapOf(
        "keyword" to (keyword ?: ""),
        "matchType" to (matchType ?: ""),
        "sortBy" to sortBy,
        "searchBy" to (searchBy?.map { it.apiKey } ?: emptyList())
    )

    override fun getFilterQuery(): String {
        return getConditionStatement()
    }

    override fun optionalFilterQuery(): String? {
        return super.optionalFilterQuery()
    }

    private fun getConditionStatement(): String {
        return "user.isDeleted = 0"
    }
}
