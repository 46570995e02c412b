/*
 * Builds Room paging sources for the four follow lists. Each public getter picks which column of
 * the follow table is bound to userId, then passes the statuses and the nonce that its mediator
 * also uses. getPagingSource turns those into SQL through generateQueryStreamSQL and runs it with
 * queryPagingData. The key creator and the nonce must equal the mediator's, or the stored paging
 * ids will not line up with the rows.
 */
package com.elvivik.socialcloud.sdk.core.data.follow.paging

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxremotemediator.AmityPagingDao
import co.amity.rxremotemediator.AmityPagingId
import com.elvivik.socialcloud.sdk.model.core.follow.AmityFollowStatus
import com.elvivik.socialcloud.sdk.model.core.follow.AmityFollowStatusFilter
import com.syvavia.ekosdk.internal.data.model.EkoUserFollowStatusEntity
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagingDao

/**
 * The follow lists their mediators fetched: the follows by a user (followings, blocked users) or
 * toward it (followers, blocking users), in the order the back end gave.
 */
@Dao
interface FollowingPagingDao : DynamicQueryStreamPagingDao<EkoUserFollowStatusEntity> {

    /**
     * Room cannot see the tables behind a raw query, so both the follow entity and AmityPagingId
     * are listed here. A change to either one invalidates the PagingSource, which lets new follow
     * rows and new page ids reach the list.
     */
    @RawQuery(observedEntities = [EkoUserFollowStatusEntity::class, AmityPagingId::class])
    fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, EkoUserFollowStatusEntity>

    /**
     * These are follows whose sourceUserId is userId. The statuses and FOLLOWING_NONCE must match
     * FollowingMediator so that its stored paging ids are found.
     */
    fun getFollowingPagingSource(userId: String, filter: AmityFollowStatusFilter) =
        getPagingSource("sourceUserId", userId, filter.statuses, FollowKeyCreator.FOLLOWING_NONCE)

    /**
     * This is the same as followings but bound on targetUserId, with the follower nonce.
     */
    fun getFollowerPagingSource(userId: String, filter: AmityFollowStatusFilter) =
        getPagingSource("targetUserId", userId, filter.statuses, FollowKeyCreator.FOLLOWER_NONCE)

    /**
     * This uses the same column as followings but its own nonce, so a user's blocked list and
     * following list keep separate paging ids.
     */
    fun getBlockedPagingSource(userId: String) =
        getPagingSource("sourceUserId", userId, listOf(AmityFollowStatus.BLOCKED.apiKey), FollowKeyCreator.BLOCKED_NONCE)

    /**
     * This is bound on targetUserId like followers, and is kept apart from them by BLOCKING_NONCE.
     */
    fun getBlockingPagingSource(userId: String) =
        getPagingSource("targetUserId", userId, listOf(AmityFollowStatus.BLOCKED.apiKey), FollowKeyCreator.BLOCKING_NONCE)

    /**
     * userColumn is paired with userId through additionalPrimaryKeys and names a column of the
     * follow table. A fresh FollowKeyCreator built from the same userId and statuses gives the
     * same toMap() as the mediator's key.
     */
    fun getPagingSource(
        userColumn: String,
        userId: String,
        statuses: List<String>,
        nonce: Int
    ): PagingSource<Int, EkoUserFollowStatusEntity> = queryPagingData(
        generateQueryStreamSQL(
            tableName = "follow",
            primaryKeyColumnName = "followId",
            additionalPrimaryKeys = mapOf(userColumn to userId),
            dynamicQueryStreamKeyCreator = FollowKeyCreator(userId, statuses),
            nonce = nonce,
            order = AmityPagingDao.Order.ASC
        )
    )
}
