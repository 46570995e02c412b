/*
 * Builds a Room paging source for the room list. queryRoomList turns the sort name into sort
 * columns and generates SQL with the inherited generateQueryStreamSQL. It passes a RoomKeyCreator
 * built from all four arguments and the ROOM_LIST nonce, then runs the SQL through the raw query.
 */
package com.elvivik.socialcloud.sdk.video.data.room

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxremotemediator.AmityPagingDao
import co.amity.rxremotemediator.AmityPagingId
import com.elvivik.socialcloud.sdk.entity.video.room.RoomEntity
import com.syvavia.ekosdk.internal.data.AmityNonce
import com.syvavia.ekosdk.internal.keycreator.RoomKeyCreator
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagingDao

@Dao
internal interface RoomPagingDao : DynamicQueryStreamPagingDao<RoomEntity> {

    /**
     * A raw query hides its tables from Room, so both tables are listed here. A change to room
     * rows or to AmityPagingId rows then invalidates the returned PagingSource.
     */
    @RawQuery(
        observedEntities = [
            RoomEntity::class,
            AmityPagingId::class
        ]
    )
    fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, RoomEntity>


    fun queryRoomList(
        statuses: List<String>,
        types: List<String>?,
        isDeleted: Boolean?,
        sortBy: String?,
    ): PagingSource<Int, RoomEntity> {

        // Only the two known names produce a sort; any other value, including null, gives no
        // columns. For example, "lastCreated" sorts room.createdAt descending.
        val sortColumns: List<AmityPagingDao.Sorting> = when (sortBy) {
            "firstCreated" -> listOf(AmityPagingDao.Sorting.Column("room", "createdAt", AmityPagingDao.Order.ASC))
            "lastCreated" -> listOf(AmityPagingDao.Sorting.Column("room", "createdAt", AmityPagingDao.Order.DESC))
            else -> emptyList()
        }

        // Both branches pass the same table, key and nonce. The sortColumns argument is left out
        // when empty, so the helper's default applies.
        val query = if(sortColumns.isNullOrEmpty())  generateQueryStreamSQL(
            tableName = "room",
            primaryKeyColumnName = "roomId",
            dynamicQueryStreamKeyCreator = RoomKeyCreator(statuses, types, isDeleted, sortBy),
            nonce = AmityNonce.ROOM_LIST,
            order = AmityPagingDao.Order.ASC,
        ) else generateQueryStreamSQL(
            tableName = "room",
            primaryKeyColumnName = "roomId",
            dynamicQueryStreamKeyCreator = RoomKeyCreator(statuses, types, isDeleted, sortBy),
            nonce = AmityNonce.ROOM_LIST,
            order = AmityPagingDao.Order.ASC,
            sortColumns = sortColumns
        )


        return queryPagingData(query)
    }
}
