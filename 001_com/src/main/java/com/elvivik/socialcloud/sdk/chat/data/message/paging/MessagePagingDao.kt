/*
 * Reads a message query's stored pages back for Paging. generateQueryStreamSQL builds the SQL from
 * the query's key creator and MessageMediator.NONCE, and Room runs it as a raw query that returns
 * a PagingSource.
 */
package com.elvivik.socialcloud.sdk.chat.data.message.paging

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxremotemediator.AmityPagingDao
import co.amity.rxremotemediator.AmityPagingId
import com.elvivik.socialcloud.sdk.api.chat.message.query.AmityMessageQuerySortOption
import com.syvavia.ekosdk.internal.EkoMessageEntity
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagingDao

@Dao
internal interface MessagePagingDao : DynamicQueryStreamPagingDao<EkoMessageEntity> {
    /**
     * The message table and the paging id table are both observed. Room therefore invalidates the
     * PagingSource when messages change or when a new page's ids are recorded.
     */
    @RawQuery(observedEntities = [EkoMessageEntity::class, AmityPagingId::class])
    fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, EkoMessageEntity>

    /**
     * The fetched messages of the query, by segment: oldest first for FIRST_CREATED, newest first
     * otherwise.
     */
    fun getMessagePagingSource(keyCreator: MessageKeyCreator, sortOption: AmityMessageQuerySortOption): PagingSource<Int, EkoMessageEntity> {
        val order = if (sortOption == AmityMessageQuerySortOption.FIRST_CREATED) AmityPagingDao.Order.ASC else AmityPagingDao.Order.DESC
        // The table, key column and sort column name the message table's own columns. The nonce
        // ties the query to the ids that MessageMediator recorded.
        return queryPagingData(
            generateQueryStreamSQL(
                tableName = "message",
                primaryKeyColumnName = "messageId",
                dynamicQueryStreamKeyCreator = keyCreator,
                nonce = MessageMediator.NONCE,
                order = order,
                sortColumn = "channelSegment",
            )
        )
    }
}
