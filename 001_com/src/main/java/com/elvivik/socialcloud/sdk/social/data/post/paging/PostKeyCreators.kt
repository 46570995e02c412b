/*
 * Gives each post query two things: a map that identifies the pages stored for it, and an SQL
 * condition on the local post table. Static creators supply an optional filter; dynamic creators
 * supply one through `getFilterQuery`. Every list in a map is sorted, and every nullable value is
 * replaced by a fixed string, so the same filters always produce an equal map whatever order they
 * arrive in. Conditions are combined with `and`, and a value that is not given adds no condition.
 */
package com.elvivik.socialcloud.sdk.social.data.post.paging

import com.elvivik.socialcloud.sdk.model.social.feed.AmityFeedType
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.syvavia.ekosdk.internal.keycreator.QueryStreamKeyCreator
import com.syvavia.ekosdk.internal.keycreator.toSqlArray

/*
 * The keys of the post queries. Each toMap() names one query's stored pages; a filter narrows the
 * stored posts to those the query can show, and what else matches is left to the server (data
 * types are matched there, as a parent post stands for the kinds of its children).
 */

private fun isDeletedFilter(isDeleted: Boolean?): String? = isDeleted?.let { "post.isDeleted = ${if (it) 1 else 0}" }

/**
 * Sorting makes [VIDEO, TEXT] and [TEXT, VIDEO] give the same key, so the two requests share
 * stored pages.
 */
private fun List<AmityPost.DataType>.keys(): List<String> = map { it.apiKey }.sorted()

/**
 * The global feed's filter hides deleted posts whatever data types are asked for.
 */
internal class GlobalFeedKeyCreator(private val dataTypes: List<AmityPost.DataType>) : QueryStreamKeyCreator {
    override fun toMap(): Map<String, Any> = mapOf("feed" to "global", "dataTypes" to dataTypes.keys())

    override fun optionalFilterQuery(): String = "post.isDeleted = 0"
}

internal class ForYouFeedKeyCreator : QueryStreamKeyCreator {
    override fun toMap(): Map<String, Any> = mapOf("feed" to "forYou")

    override fun optionalFilterQuery(): String = "post.isDeleted = 0"
}

internal class SearchPostKeyCreator(
    private val targetType: String?,
    private val targetId: String?,
    private val hashtags: List<String>,
    private val isDeleted: Boolean?,
    private val dataTypes: List<AmityPost.DataType>,
) : QueryStreamKeyCreator {
    /**
     * Null `targetType` and `targetId` become "" and a null `isDeleted` becomes "null", because
     * the map's values must be non-null. Hashtags are sorted like data types, so [b, a] and [a, b]
     * name one query.
     */
    override fun toMap(): Map<String, Any> = mapOf(
        "targetType" to (targetType ?: ""),
        "targetId" to (targetId ?: ""),
        "hashtags" to hashtags.sorted(),
        "isDeleted" to (isDeleted?.toString() ?: "null"),
        "dataTypes" to dataTypes.keys(),
    )

    /**
     * A null `isDeleted` is treated as false. The filter is therefore "post.isDeleted = 0" unless
     * `isDeleted` is true, which gives "post.isDeleted = 1". The `!!` cannot fail, since the
     * argument is never null.
     */
    override fun optionalFilterQuery(): String = isDeletedFilter(isDeleted ?: false)!!
}

internal class SemanticSearchPostKeyCreator(
    private val query: String,
    private val targetType: String?,
    private val targetId: String?,
    private val dataTypes: List<AmityPost.DataType>,
    private val parentOnly: Boolean,
) : DynamicQueryStreamKeyCreator {
    override fun toMap(): Map<String, Any> = mapOf(
        "query" to query,
        "targetType" to (targetType ?: ""),
        "targetId" to (targetId ?: ""),
        "dataTypes" to dataTypes.keys(),
        "parentOnly" to parentOnly,
    )

    /**
     * Deleted posts are always excluded, and a null target type or id adds no condition. For
     * example, targetType "community" with a null targetId gives "post.isDeleted = 0 and
     * post.targetType in (…)", with the value rendered by `toSqlArray`.
     */
    override fun getFilterQuery(): String = listOfNotNull(
        "post.isDeleted = 0",
        targetType?.let { "post.targetType in (${listOf(it).toSqlArray()})" },
        targetId?.let { "post.targetId in (${listOf(it).toSqlArray()})" },
    ).joinToString(" and ")
}

/**
 * A user's feed: the posts on the user's own feed and, with the community source, the posts the
 * user made in communities. [feedType] is the sort option's key.
 */
internal class UserFeedKeyCreator(
    private val userId: String,
    private val feedType: String,
    private val isDeleted: Boolean?,
    private val dataTypes: List<AmityPost.DataType>,
    private val feedSourceTypes: List<String>,
    private val parentOnly: Boolean,
) : DynamicQueryStreamKeyCreator {
    override fun toMap(): Map<String, Any> = mapOf(
        "userId" to userId,
        "feedType" to feedType,
        "isDeleted" to (isDeleted?.toString() ?: "null"),
        "dataTypes" to dataTypes.keys(),
        "feedSources" to feedSourceTypes.sorted(),
        "parentOnly" to parentOnly,
    )

    /**
     * The outer parentheses keep the `or` between the sources from binding to the `and` conditions
     * that follow. Without the community source only the user's own feed matches; with it, the
     * condition is "((user feed) or (community posts by the user)) and top-level and published",
     * plus the deleted condition when `isDeleted` is given.
     */
    override fun getFilterQuery(): String {
        val user = listOf(userId).toSqlArray()
        val sources = listOfNotNull(
            "(post.targetType = 'user' and post.targetId in ($user))",
            "(post.targetType = 'community' and post.postedUserId in ($user))".takeIf { AmityPost.TARGET_COMMUNITY in feedSourceTypes },
        ).joinToString(" or ")
        return listOfNotNull(
            "($sources)",
            "post.parentPostId is null",
            "post.feedType = '${AmityFeedType.PUBLISHED.apiKey}'",
            isDeletedFilter(isDeleted),
        ).joinToString(" and ")
    }
}

/**
 * The posts a user made, wherever they are.
 */
internal class UserPostKeyCreator(
    private val userId: String,
    private val sortBy: String,
    private val includeDeleted: Boolean?,
    private val postTypes: List<AmityPost.DataType>,
) : DynamicQueryStreamKeyCreator {
    override fun toMap(): Map<String, Any> = mapOf(
        "userId" to userId,
        "sortBy" to sortBy,
        "includeDeleted" to (includeDeleted?.toString() ?: "null"),
        "dataTypes" to postTypes.keys(),
    )

    /**
     * Only `includeDeleted == true` keeps deleted posts; null and false both exclude them. By
     * contrast, `isDeletedFilter` adds no condition at all for null.
     */
    override fun getFilterQuery(): String = listOfNotNull(
        "post.postedUserId in (${listOf(userId).toSqlArray()})",
        "post.parentPostId is null",
        "post.isDeleted = 0".takeIf { includeDeleted != true },
    ).joinToString(" and ")
}

/**
 * A community's feed of one review state ([feedType]: published, reviewing or declined).
 */
internal class CommunityFeedKeyCreator(
    private val communityId: String,
    private val feedType: AmityFeedType,
    private val sortBy: String,
    private val isDeleted: Boolean?,
    private val dataTypes: List<AmityPost.DataType>,
) : DynamicQueryStreamKeyCreator {
    override fun toMap(): Map<String, Any> = mapOf(
        "communityId" to communityId,
        "feedType" to feedType.apiKey,
        "sortBy" to sortBy,
        "isDeleted" to (isDeleted?.toString() ?: "null"),
        "dataTypes" to dataTypes.keys(),
    )

    /**
     * Matches only top-level posts of that community in the given review state. A null `isDeleted`
     * adds no condition, so deleted and live posts both match.
     */
    override fun getFilterQuery(): String = listOfNotNull(
        "post.targetType = 'community'",
        "post.targetId in (${listOf(communityId).toSqlArray()})",
        "post.parentPostId is null",
        "post.feedType = '${feedType.apiKey}'",
        isDeletedFilter(isDeleted),
    ).joinToString(" and ")
}
