/*
 * Room DAOs that turn a feed's key creator into raw SQL over the post table and return it as a
 * PagingSource. Each public method builds the SQL with `generateQueryStreamSQL` from its paging
 * DAO interface and runs it through that interface's `queryPagingData`. Community feeds use the
 * dynamic key creator with a filter and a sort column. The personalised feed uses the static one.
 */
package com.elvivik.socialcloud.sdk.social.data.post.paging

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxremotemediator.AmityPagingDao
import co.amity.rxremotemediator.AmityPagingId
import com.elvivik.socialcloud.sdk.api.social.post.query.AmityUserFeedSortOption
import com.elvivik.socialcloud.sdk.model.social.feed.AmityFeedType
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.syvavia.ekosdk.internal.PostEntity
import com.syvavia.ekosdk.internal.data.AmityNonce
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagingDao

/**
 * Reads a community's feed back in the order its pages recorded (nonce 107, as CommunityFeedMediator).
 */
@Dao
internal interface CommunityFeedPagingDao : DynamicQueryStreamPagingDao<PostEntity> {
    /**
     * Room invalidates the PagingSource, and so reloads the list, whenever either observed table
     * changes. A new page recorded in the paging-id table refreshes the feed just as an edited
     * post row does.
     */
    @RawQuery(observedEntities = [PostEntity::class, AmityPagingId::class])
    fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, PostEntity>

    /**
     * Only the LAST_CREATED sort key reads `createdAt` newest first; any other `sortBy` reads it
     * in ascending order. The arguments build the same CommunityFeedKeyCreator as the mediator's,
     * so this source reads the pages that mediator recorded.
     */
    fun getCommunityFeedPagingSource(
        communityId: String,
        feedType: AmityFeedType,
        sortBy: String,
        isDeleted: Boolean?,
        dataTypes: List<AmityPost.DataType>,
    ): PagingSource<Int, PostEntity> = queryPagingData(
        generateQueryStreamSQL(
            tableName = "post",
            primaryKeyColumnName = "postId",
            dynamicQueryStreamKeyCreator = CommunityFeedKeyCreator(communityId, feedType, sortBy, isDeleted, dataTypes),
            nonce = AmityNonce.COMMUNITY_FEED,
            order = if (sortBy == AmityUserFeedSortOption.LAST_CREATED.apiKey) AmityPagingDao.Order.DESC else AmityPagingDao.Order.ASC,
            sortColumn = "createdAt",
        )
    )
}

/**
 * Reads the personalised feed back in the order its pages recorded (nonce 147, as ForYouFeedMediator).
 */
@Dao
internal interface ForYouFeedPagingDao : com.syvavia.ekosdk.internal.paging.QueryStreamPagingDao<PostEntity> {
    @RawQuery(observedEntities = [PostEntity::class, AmityPagingId::class])
    fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, PostEntity>

    /**
     * The personalised feed has no parameters, so all its pages share one key. It is read
     * ascending with no sort column named, unlike the community feed.
     */
    fun getForYouFeedPagingSource(): PagingSource<Int, PostEntity> = queryPagingData(
        generateQueryStreamSQL(
            tableName = "post",
            primaryKeyColumnName = "postId",
            queryStreamKeyCreator = ForYouFeedKeyCreator(),
            nonce = AmityNonce.FOR_YOU_FEED,
            order = AmityPagingDao.Order.ASC,
        )
    )
}
