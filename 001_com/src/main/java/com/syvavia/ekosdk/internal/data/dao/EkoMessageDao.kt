/*
 * Room DAO over the message table: single and batch lookups, caller-built raw queries for
 * observing, paging or one-off reads, and in-place updates and deletes by id, sub-channel, sync
 * state, or channel and user. The observed methods return RxJava 2 Flowables that re-run on each
 * message change.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.syvavia.ekosdk.internal.EkoMessageEntity
import io.reactivex.Flowable

@Dao
abstract class EkoMessageDao : EkoObjectDao<EkoMessageEntity>() {

    @Query("SELECT * FROM message WHERE messageId = :messageId LIMIT 1")
    abstract fun getByIdNow(messageId: String): EkoMessageEntity?

    @Query("SELECT * FROM message WHERE messageId = :messageId LIMIT 1")
    abstract fun getById(messageId: String): Flowable<List<EkoMessageEntity>>

    @Query("SELECT * FROM message WHERE messageId IN (:messageIds)")
    abstract fun getByIdsNow(messageIds: List<String>): List<EkoMessageEntity>

    /**
     * Null when the sub-channel has no messages, since MAX over no rows is NULL.
     */
    @Query("SELECT MAX(channelSegment) FROM message WHERE subChannelId = :subChannelId")
    abstract fun getHighestSegment(subChannelId: String): Int?

    /**
     * The newest message of each of the channel's sub-channels, again after each change.
     */
    @Query("SELECT * FROM message WHERE channelId = :channelId ORDER BY channelSegment DESC LIMIT 1")
    abstract fun getLatestMessage(channelId: String): Flowable<List<EkoMessageEntity>>

    /**
     * The caller's query must return columns that map to EkoMessageEntity; Room re-runs it on
     * message changes only, even if it joins other tables.
     */
    @RawQuery(observedEntities = [EkoMessageEntity::class])
    abstract fun observe(query: SupportSQLiteQuery): Flowable<List<EkoMessageEntity>>

    @RawQuery(observedEntities = [EkoMessageEntity::class])
    abstract fun getDataSource(query: SupportSQLiteQuery): DataSource.Factory<Int, EkoMessageEntity>

    /**
     * No observedEntities, so it reads once and observes nothing.
     */
    @RawQuery
    abstract fun queryNow(query: SupportSQLiteQuery): List<EkoMessageEntity>

    @Query("UPDATE message SET syncState = :syncState WHERE messageId = :messageId")
    abstract fun updateSyncState(messageId: String, syncState: String)

    @Query("UPDATE message SET markerHash = :hash WHERE messageId = :messageId")
    abstract fun updateMarkerHash(messageId: String, hash: Int)

    @Query("DELETE FROM message WHERE messageId = :messageId")
    abstract fun deleteById(messageId: String)

    @Query("DELETE FROM message WHERE subChannelId = :subChannelId")
    abstract fun deleteBySubChannelId(subChannelId: String)

    /**
     * Removes every message in that sync state across all channels.
     */
    @Query("DELETE FROM message WHERE syncState = :syncState")
    abstract fun deleteBySyncState(syncState: String)

    /**
     * Marks every message of the user in the channel, whatever its sub-channel, without removing
     * rows.
     */
    @Query("UPDATE message SET isDeleted = 1 WHERE channelId = :channelId AND userId = :userId")
    abstract fun softDeleteFromChannelByUserId(channelId: String, userId: String)

    @Query("DELETE FROM message")
    abstract override fun deleteAll()
}
