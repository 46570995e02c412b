/*
 * Serves a second global post feed from the local database as paged data. It is built the same way
 * as AmityGlobalFeedPagingDao but tagged with AmityNonce.GLOBAL_FEED_V5. queryGlobalFeedPost
 * assembles SQL with the inherited generateQueryStreamSQL and runs it through the Room raw query
 * method.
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
internal interface AmityGlobalFeedV5PagingDao : QueryStreamPagingDao<PostEntity> {

    /**
     * Because both entities are listed, Room invalidates the PagingSource whenever posts or paging
     * ids change.
     */
    @RawQuery(observedEntities = [PostEntity::class, AmityPagingId::class])
    fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, PostEntity>

    fun queryGlobalFeedPost(dataTypes: List<AmityPost.DataType>): PagingSource<Int, PostEntity> {
        val tableName = "post"
        val primaryKey = "postId"

        // Only the nonce differs from the other global feed DAO. The table and key strings must
        // match the columns stored for PostEntity.
        return generateQueryStreamSQL(
            tableName = tableName,
            primaryKeyColumnName = primaryKey,
            queryStreamKeyCreator = GlobalFeedKeyCreator(dataTypes),
            nonce = AmityNonce.GLOBAL_FEED_V5,
            order = AmityPagingDao.Order.ASC
        ).run { queryPagingData(this) }
    }
}
