/*
 * Room DAO for the `stream` table. Each public method delegates to an abstract query that Room
 * generates. Rows can be dropped in two ways: a soft delete that only flags them, or a hard delete
 * that removes them.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction

import com.syvavia.ekosdk.internal.entity.EkoStreamEntity

import io.reactivex.rxjava3.core.Flowable

import org.joda.time.DateTime

@Dao
abstract class EkoStreamDao : EkoObjectDao<EkoStreamEntity>() {

    @Query(
        """
        SELECT * from `stream` where streamId = :streamId
        """
    )
    /**
     * The parameter is nullable here, but getById only ever passes a non-null id.
     */
    abstract fun getByIdImpl(streamId: String?): Flowable<EkoStreamEntity>

    fun getById(streamId: String): Flowable<EkoStreamEntity> {
        return getByIdImpl(streamId)
    }

    @Query(
        """
        SELECT * from `stream` where streamId = :streamId
        """
    )
    /**
     * Returns null when no row matches, and Room runs it synchronously on the calling thread.
     */
    abstract fun getByIdNowImpl(streamId: String): EkoStreamEntity?

    fun getByIdNow(streamId: String): EkoStreamEntity? {
        return getByIdNowImpl(streamId)
    }

    @Query(
        """
        UPDATE `stream` set isDeleted = 1 where isDeleted = 0
        """
    )
    /**
     * Only rows with isDeleted = 0 are touched, so a second call changes nothing.
     */
    abstract fun softDeleteImpl()

    @Transaction
    open fun softDelete() {
        softDeleteImpl()
    }

    @Query(
        """
        DELETE from `stream`
        """
    )
    /**
     * Removes rows outright, unlike softDelete, which keeps them but flags them.
     */
    abstract override fun deleteAll()


    @Query(
        """
        SELECT * from `stream` where status in (:statuses) and stream.updatedAt > :now order by stream.updatedAt DESC limit 1
        """
    )
    /**
     * Keeps rows updated after now and returns at most one, the one with the newest updatedAt.
     */
    abstract fun getLatestStreamImpl(statuses: List<String>, now: DateTime): Flowable<EkoStreamEntity>

    fun getLatestStream(statuses: List<String>):  Flowable<EkoStreamEntity> {
        // The time is fixed when this is called: at 10:00, a matching row updated at 10:05
        // qualifies, but one last updated at 9:59 never does.
        val time = DateTime.now()
        return getLatestStreamImpl(statuses, time)
    }
}
