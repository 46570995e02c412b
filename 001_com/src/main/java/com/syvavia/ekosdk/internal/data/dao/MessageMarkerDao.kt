/*
 * Room DAO interface for message_marker and message_flag, whose reads look rows up by messageId.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.syvavia.ekosdk.internal.entity.MessageFlagEntity
import com.syvavia.ekosdk.internal.entity.MessageMarkerEntity

@Dao
interface MessageMarkerDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(markers: List<MessageMarkerEntity>)

    /**
     * Keeps stored markers as they are, unlike insert, which replaces them.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertIfAbsent(markers: List<MessageMarkerEntity>)

    @Query("SELECT * FROM message_marker WHERE messageId = :messageId LIMIT 1")
    fun getByIdNow(messageId: String): MessageMarkerEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFlags(flags: List<MessageFlagEntity>)

    /**
     * Null when the message has no flag row.
     */
    @Query("SELECT * FROM message_flag WHERE messageId = :messageId LIMIT 1")
    fun getFlagNow(messageId: String): MessageFlagEntity?
}
