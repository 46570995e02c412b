/*
 * Room paging queries for event lists whose rows are defined by the ids stored for one query.
 * getEventPagingSource builds the SQL with the inherited generateQueryStreamSQL and runs it as a
 * raw query. The order is DESC only for DESCENDING, and every other order option becomes ASC. The
 * sort column is the sort option's value string.
 */
package com.elvivik.socialcloud.sdk.social.data.event.paging

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxremotemediator.AmityPagingDao
import co.amity.rxremotemediator.AmityPagingId
import com.elvivik.socialcloud.sdk.api.social.event.query.AmityEventOrderOption
import com.elvivik.socialcloud.sdk.api.social.event.query.AmityEventSortOption
import com.elvivik.socialcloud.sdk.entity.social.event.EventEntity
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventOriginType
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventStatus
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventType
import com.syvavia.ekosdk.internal.data.AmityNonce
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagingDao

@Dao
internal interface EventPagingDao : DynamicQueryStreamPagingDao<EventEntity> {

    /**
     * A raw query is needed because the SQL is built at run time. observedEntities names both the
     * event table and the paging-id table. The PagingSource is therefore invalidated and reloads
     * when an event changes or when new ids are recorded for a page.
     */
    @RawQuery(observedEntities = [EventEntity::class, AmityPagingId::class])
    fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, EventEntity>

    /**
     * Reads the rows of the query that EventQueryMediator stores under nonce 144 and a key creator
     * built from the same arguments.
     */
    fun getEventPagingSource(
        originType: AmityEventOriginType?,
        originId: String?,
        userId: String?,
        status: AmityEventStatus?,
        type: AmityEventType?,
        onlyAttendee: Boolean?,
        excludeOwnEvents: Boolean?,
        sortBy: AmityEventSortOption,
        orderBy: AmityEventOrderOption
    ): PagingSource<Int, EventEntity> = queryPagingData(
        generateQueryStreamSQL(
            tableName = "event",
            primaryKeyColumnName = "eventId",
            dynamicQueryStreamKeyCreator = EventQueryKeyCreator(
                originType, originId, userId, status, type, onlyAttendee, excludeOwnEvents, sortBy, orderBy
            ),
            nonce = AmityNonce.EVENT_QUERY,
            order = if (orderBy == AmityEventOrderOption.DESCENDING) AmityPagingDao.Order.DESC else AmityPagingDao.Order.ASC,
            sortColumn = sortBy.value
        )
    )
}
