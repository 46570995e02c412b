/*
 * Builds a Room paging source of posts for one user's feed. getUserFeedPagingSource packs the
 * user, sort option, deletion flag, feed sources and post types into a UserFeedKeyCreator, and
 * generateQueryStreamSQL turns them into SQL. queryPagingData runs that SQL, and the source
 * reloads when post rows or paging ids change.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxremotemediator.AmityPagingDao
import co.amity.rxremotemediator.AmityPagingId
import com.elvivik.socialcloud.sdk.api.social.post.query.AmityUserFeedSortOption
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.post.paging.UserFeedKeyCreator
import com.syvavia.ekosdk.internal.PostEntity
import com.syvavia.ekosdk.internal.data.AmityNonce
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagingDao

@Dao
internal interface AmityUserFeedPagingDao : DynamicQueryStreamPagingDao<PostEntity> {

    /**
     * Both entities are observed so that Room invalidates the source when either table is written,
     * not only the post table.
     */
    @RawQuery(
        observedEntities = [
            PostEntity::class,
            AmityPagingId::class,
        ]
    )
    fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, PostEntity>

    /**
     * isDeleted is nullable and is handed to the key creator unchanged.
     */
    fun getUserFeedPagingSource(
        userId: String,
        sortOption: AmityUserFeedSortOption,
        isDeleted: Boolean?,
        feedSources: List<String>,
        matchingOnlyParentPosts: Boolean,
        postTypes: List<AmityPost.DataType>,
    ): PagingSource<Int, PostEntity> {
        // The key uses sortOption.apiKey as the feed type. The order is chosen from the option and
        // always applies to createdAt: LAST_CREATED gives DESC, newest first, and every other
        // option gives ASC.
        val dynamicQuerySql = generateQueryStreamSQL(
            tableName = "post",
            primaryKeyColumnName = "postId",
            additionalPrimaryKeys = emptyMap<String, String?>(),
            dynamicQueryStreamKeyCreator = UserFeedKeyCreator(
                userId = userId,
                feedType = sortOption.apiKey,
                isDeleted = isDeleted,
                dataTypes = postTypes,
                feedSourceTypes = feedSources,
                parentOnly = matchingOnlyParentPosts,
            ),
            order = if (sortOption == AmityUserFeedSortOption.LAST_CREATED) AmityPagingDao.Order.DESC else AmityPagingDao.Order.ASC,
            nonce = AmityNonce.USER_FEED_V5,
            sortColumn = "createdAt"
        )
        return queryPagingData(dynamicQuerySql)
    }
}
