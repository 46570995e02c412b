/*
 * Describes one community list query in two forms. The first is a key map of all five query
 * parameters. The second is a SQL condition on the community table, built from the category, the
 * membership filter and the deleted flag. Keyword and sort option go only into the key map, so
 * they change the key but not which stored rows match.
 */
package com.elvivik.socialcloud.sdk.social.data.community.paging

import com.elvivik.socialcloud.sdk.api.social.community.query.AmityCommunitySortOption
import com.elvivik.socialcloud.sdk.model.social.community.AmityCommunityFilter
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator

internal class CommunityKeyCreator(
    private val keyword: String,
    private val categoryId: String,
    private val filter: AmityCommunityFilter,
    private val sortOption: AmityCommunitySortOption,
    private val isDeleted: Boolean?
) : DynamicQueryStreamKeyCreator {

    /**
     * Map values must be non-null, so a null isDeleted is stored as the text "null"; the filter
     * goes in as the enum itself, the sort option as its apiKey.
     */
    override fun toMap(): Map<String, Any> = mapOf(
        "keyword" to keyword,
        "filter" to filter,
        "categoryId" to categoryId,
        "sortOption" to sortOption.apiKey,
        "isDeleted" to (isDeleted?.toString() ?: "null")
    )

    override fun getFilterQuery(): String {
        return getConditionStatement(categoryId, filter, isDeleted)
    }

    private fun getConditionStatement(
        categoryId: String,
        filter: AmityCommunityFilter,
        isDeleted: Boolean?
    ): String {
        // This clause is always present, so each optional part below can start with " and". For
        // example, a blank category with MEMBER and isDeleted false gives "community.communityId
        // is not null and community.isJoined = 1 and community.isDeleted = 0".
        val defaultFilterStatement = "community.communityId is not null"
        val categoryIdFilterStatement = if (categoryId.isBlank()) {
            ""
        } else {
            // quotes are doubled so the id stays inside the SQL string literal
            " and community.communityId in (SELECT communityId from category where categoryId = '${categoryId.replace("'", "''")}')"
        }
        val isJoinedFilterStatement = when (filter) {
            AmityCommunityFilter.ALL -> ""
            AmityCommunityFilter.MEMBER -> " and community.isJoined = 1"
            AmityCommunityFilter.NOT_MEMBER -> " and community.isJoined = 0"
        }

        // A null flag keeps deleted and non-deleted rows alike; true or false keeps only rows with
        // that value.
        val isDeletedFilterStatement = when (isDeleted) {
            null -> ""
            true -> " and community.isDeleted = 1"
            false -> " and community.isDeleted = 0"
        }

        return "$defaultFilterStatement$categoryIdFilterStatement$isJoinedFilterStatement$isDeletedFilterStatement"
    }
}
