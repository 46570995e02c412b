/*
 * Room DAO over sub_channel: lookups by id, caller-built observed queries, deletion, and an update
 * that moves lastActivity forward.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.syvavia.ekosdk.internal.SubChannelEntity
import io.reactivex.Flowable
import org.joda.time.DateTime

@Dao
abstract class SubChannelDao : EkoObjectDao<SubChannelEntity>() {

    /**
     * Null when no sub-channel has the id.
     */
    @Query("SELECT * FROM sub_channel WHERE subChannelId = :subChannelId LIMIT 1")
    abstract fun getByIdNow(subChannelId: String): SubChannelEntity?

    @Query("SELECT * FROM sub_channel WHERE subChannelId = :subChannelId LIMIT 1")
    abstract fun getById(subChannelId: String): Flowable<List<SubChannelEntity>>

    /**
     * Moves the sub-channel's last activity forward to [lastActivity], never back.
     */
    @Query("UPDATE sub_channel SET lastActivity = :lastActivity WHERE subChannelId = :subChannelId AND (lastActivity IS NULL OR lastActivity < :lastActivity)")
    abstract fun updateLastActivity(subChannelId: String, lastActivity: DateTime)

    /**
     * Re-runs only on sub_channel changes, whatever other tables the query reads.
     */
    @RawQuery(observedEntities = [SubChannelEntity::class])
    abstract fun observe(query: SupportSQLiteQuery): Flowable<List<SubChannelEntity>>

    @Query("DELETE FROM sub_channel WHERE subChannelId = :subChannelId")
    abstract fun deleteById(subChannelId: String)

    @Query("DELETE FROM sub_channel")
    abstract override fun deleteAll()
}
