/*
 * Gives Room paging over the sub-channels that SubChannelMediator has fetched. SQL is built from
 * the key creator and the mediator's nonce, then run as a raw query that returns a PagingSource.
 */
package com.elvivik.socialcloud.sdk.chat.data.subchannel.paging

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxremotemediator.AmityPagingDao
import co.amity.rxremotemediator.AmityPagingId
import com.syvavia.ekosdk.internal.SubChannelEntity
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagingDao

@Dao
internal interface SubChannelPagingDao : DynamicQueryStreamPagingDao<SubChannelEntity> {
    /**
     * Room invalidates the source when sub_channel rows or paging id rows change, so new pages and
     * local updates reach the list.
     */
    @RawQuery(observedEntities = [SubChannelEntity::class, AmityPagingId::class])
    fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, SubChannelEntity>

    /**
     * The fetched sub-channels of the query, most recently active first.
     */
    fun getSubChannelPagingSource(keyCreator: SubChannelKeyCreator): PagingSource<Int, SubChannelEntity> = queryPagingData(
        generateQueryStreamSQL(
            tableName = "sub_channel",
            primaryKeyColumnName = "subChannelId",
            dynamicQueryStreamKeyCreator = keyCreator,
            nonce = SubChannelMediator.NONCE,
            order = AmityPagingDao.Order.DESC,
            sortColumn = "lastActivity",
        )
    )
}
