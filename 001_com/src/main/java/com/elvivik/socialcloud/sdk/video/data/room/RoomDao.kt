/*
 * Room table access built on EkoObjectDao. getById watches one room by its id, and deleteAll
 * empties the table.
 */
package com.elvivik.socialcloud.sdk.video.data.room

import androidx.room.Dao
import androidx.room.Query
import com.elvivik.socialcloud.sdk.entity.video.room.RoomEntity
import com.syvavia.ekosdk.internal.data.dao.EkoObjectDao
import io.reactivex.rxjava3.core.Flowable

@Dao
abstract class RoomDao : EkoObjectDao<RoomEntity>() {

    /**
     * Room re-runs this query when the table changes. While no row matches, the Flowable emits
     * nothing.
     */
    @Query("SELECT * FROM `room` WHERE roomId = :roomId LIMIT 1")
    abstract fun getById(roomId: String): Flowable<RoomEntity>

    @Query("DELETE FROM `room`")
    abstract override fun deleteAll()
}
