/*
 * Builds a Room paging source for one user's feed of posts. getUserPostPagingSource chooses a sort
 * order, builds raw SQL through generateQueryStreamSQL and passes it to queryPagingData, which
 * Room implements.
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
import com.elvivik.socialcloud.sdk.social.data.post.paging.UserPostKeyCreator
import com.syvavia.ekosdk.internal.PostEntity
import com.syvavia.ekosdk.internal.data.AmityNonce
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagingDao

@Dao
internal interface AmityUserPostPagingDao : DynamicQueryStreamPagingDao<PostEntity> {
    /**
     * A raw query cannot tell Room which tables it reads, so both the post and paging-id tables
     * are listed. A change to either one invalidates the paging source.
     */
    @RawQuery(observedEntities = [PostEntity::class, AmityPagingId::class])
    fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, PostEntity>

    fun getUserPostPagingSource(
        userId: String,
        includeDeleted: Boolean?,
        sortBy: String,
        postTypes: List<AmityPost.DataType>
    ): PagingSource<Int, PostEntity> {

        // Only an exact match with LAST_CREATED's apiKey gives newest-first order. Any other
        // sortBy string, including an unknown one, gives ascending createdAt.
        val order = if (AmityUserFeedSortOption.LAST_CREATED.apiKey == sortBy) {
            AmityPagingDao.Order.DESC
        } else {
            AmityPagingDao.Order.ASC
        }

        // The key creator receives every filter argument.
        val sqlQuery = generateQueryStreamSQL(
            tableName = "post",
            primaryKeyColumnName = "postId",
            additionalPrimaryKeys = emptyMap(),
            dynamicQueryStreamKeyCreator = UserPostKeyCreator(userId, sortBy, includeDeleted, postTypes),
            order = order,
            nonce = AmityNonce.USER_FEED,
            sortColumn = "createdAt"
        )

        return queryPagingData(sqlQuery)
    }
}
