/*
 * Room DAO for stream_session rows, used to track each session's sync state. getAll reads sessions
 * filtered by state, and updateSyncState moves whole groups of them from one state to another. The
 * enum states are stored as their key strings.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction

import com.elvivik.socialcloud.sdk.entity.video.stream.EkoStreamSessionEntity
import com.elvivik.socialcloud.sdk.video.data.stream.StreamSessionSyncState

import io.reactivex.rxjava3.core.Flowable

@Dao
abstract class EkoStreamSessionDao : EkoObjectDao<EkoStreamSessionEntity>() {

    @Query(
        """
        SELECT * from stream_session where syncState in (:syncStates) AND watchSeconds > 0 order by startTime DESC
        """
    )
    /**
     * Skips sessions with zero watchSeconds and lists the rest with the newest startTime first;
     * Room re-emits this whenever the table changes.
     */
    abstract fun getAllImpl(syncStates: Array<String>): Flowable<List<EkoStreamSessionEntity>>

    fun getAll(syncStates: Array<String>): Flowable<List<EkoStreamSessionEntity>> {
        return getAllImpl(syncStates)
    }

    @Query(
        """
        SELECT * from stream_session where sessionId = :sessionId
        """
    )
    abstract fun getByIdImpl(sessionId: String): Flowable<EkoStreamSessionEntity>

    fun getById(sessionId: String): Flowable<EkoStreamSessionEntity> {
        return getByIdImpl(sessionId)
    }

    @Query(
        """
        UPDATE stream_session set syncState = :toState where syncState = :fromState
        """
    )
    /**
     * Bulk move: every row in fromState goes to toState, and rows in other states keep theirs.
     */
    abstract fun updateSyncStateImpl(fromState: String, toState: String)

    @Transaction
    open fun updateSyncState(fromState: StreamSessionSyncState, toState: StreamSessionSyncState) {
        // Each enum is passed as its key, so the keys must match the stored syncState strings.
        updateSyncStateImpl(fromState.key, toState.key)
    }

    @Query(
        """
        DELETE from `stream_session`
        """
    )
    /**
     * Clears every session, whatever its sync state.
     */
    abstract override fun deleteAll()

}
