/*
 * Room table access for room moderation rows, built on EkoObjectDao. RoomRepository's mapper reads
 * the row here while it builds each AmityRoom.
 */
package com.elvivik.socialcloud.sdk.video.data.room

import androidx.room.Dao
import androidx.room.Query
import com.elvivik.socialcloud.sdk.entity.video.room.RoomModerationEntity
import com.syvavia.ekosdk.internal.data.dao.EkoObjectDao

@Dao
abstract class RoomModerationDao : EkoObjectDao<RoomModerationEntity>() {

    /**
     * Blocking read that returns null when the room has no moderation row. Callers must already be
     * on a background thread.
     */
    @Query("SELECT * FROM `room_moderation` WHERE roomId = :roomId LIMIT 1")
    abstract fun getByRoomIdNow(roomId: String): RoomModerationEntity?

    @Query("DELETE FROM `room_moderation`")
    abstract override fun deleteAll()
}
