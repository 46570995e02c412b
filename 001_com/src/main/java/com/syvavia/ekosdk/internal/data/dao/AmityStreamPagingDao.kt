/*
 * Room paging DAO that builds a raw SQL query for streams filtered by status and exposes the
 * result as a PagingSource keyed by Int. The query is built by the inherited query generator, so
 * this interface supplies only the table, key, nonce and order.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery

import co.amity.rxremotemediator.AmityPagingDao
import co.amity.rxremotemediator.AmityPagingId

import com.syvavia.ekosdk.internal.data.AmityNonce
import com.syvavia.ekosdk.internal.entity.EkoStreamEntity
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.syvavia.ekosdk.internal.keycreator.StreamKeyCreator
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagingDao

@Dao
internal interface AmityStreamPagingDao : DynamicQueryStreamPagingDao<EkoStreamEntity> {

    /**
     * Observing AmityPagingId as well as stream rows makes the PagingSource invalidate when paging
     * ids change, not just when stream data does.
     */
    @RawQuery(observedEntities = [EkoStreamEntity::class, AmityPagingId::class])
    fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, EkoStreamEntity>

    /**
     * The statuses list goes into StreamKeyCreator, and rows are returned in ascending order under
     * the STREAM_LIST nonce.
     */
    fun queryStreamList(statuses: List<String>) =  queryPagingData(
        generateQueryStreamSQL(
            tableName = "stream",
            primaryKeyColumnName = "streamId",
            dynamicQueryStreamKeyCreator = StreamKeyCreator(statuses),
            nonce = AmityNonce.STREAM_LIST,
            order = AmityPagingDao.Order.ASC
        )
    )
}
