/*
 * Serves the global post feed from the local database as paged data. queryGlobalFeedPost builds
 * SQL with the inherited generateQueryStreamSQL helper and passes it to the Room-generated raw
 * query method, which returns the PagingSource.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxremotemediator.AmityPagingDao
import co.amity.rxremotemediator.AmityPagingId
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.post.paging.GlobalFeedKeyCreator
import com.syvavia.ekosdk.internal.PostEntity
import com.syvavia.ekosdk.internal.data.AmityNonce
import com.syvavia.ekosdk.internal.paging.QueryStreamPagingDao

@Dao
internal interface AmityGlobalFeedPagingDao : QueryStreamPagingDao<PostEntity> {

    /**
     * Room invalidates the returned PagingSource whenever the post table or the paging-id table
     * changes, which makes the pager reload.
     */
    @RawQuery(observedEntities = [PostEntity::class, AmityPagingId::class])
    fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, PostEntity>

    fun queryGlobalFeedPost(dataTypes: List<AmityPost.DataType>): PagingSource<Int, PostEntity> {
        val tableName = "post"
        val primaryKey = "postId"

        // The dataTypes list reaches the SQL only through GlobalFeedKeyCreator, and rows come back
        // in ascending order.
        return generateQueryStreamSQL(
            tableName = tableName,
            primaryKeyColumnName = primaryKey,
            queryStreamKeyCreator = GlobalFeedKeyCreator(dataTypes),
            nonce = AmityNonce.GLOBAL_FEED,
            order = AmityPagingDao.Order.ASC
        ).run { queryPagingData(this) }
    }
}
