/*
 * Room dao for the archive table. Inserts replace any row with the same channel id, and reads
 * return rows ordered by archivedAt, newest first.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel.archive

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.rxjava3.core.Flowable

@Dao
interface ChannelArchiveDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: ChannelArchiveEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(entities: List<ChannelArchiveEntity>)

    @Query("SELECT * FROM channel_archive ORDER BY archivedAt DESC")
    fun getAll(): List<ChannelArchiveEntity>

    /**
     * Emits the whole list again after each change to the archive table.
     */
    @Query("SELECT * FROM channel_archive ORDER BY archivedAt DESC")
    fun listenAll(): Flowable<List<ChannelArchiveEntity>>

    @Query("DELETE FROM channel_archive WHERE channelId = :channelId")
    fun delete(channelId: String)

    /**
     * Removes every archive row at once.
     */
    @Query("DELETE FROM channel_archive")
    fun deleteAll()
}
