/*
 * Room DAO over follow_count that reads a user's counts once or as an RxJava 3 Flowable, and
 * overwrites one counter at a time, leaving the other two as stored.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Query
import com.syvavia.ekosdk.internal.data.model.EkoFollowCountEntity
import io.reactivex.rxjava3.core.Flowable

@Dao
abstract class EkoFollowCountDao : EkoObjectDao<EkoFollowCountEntity>() {

    /**
     * Null when no counts are stored for the user.
     */
    @Query("SELECT * FROM follow_count WHERE userId = :userId LIMIT 1")
    abstract fun getByIdNow(userId: String): EkoFollowCountEntity?

    /** Emits the counts and again after each change; nothing while none are stored. */
    @Query("SELECT * FROM follow_count WHERE userId = :userId LIMIT 1")
    abstract fun getById(userId: String): Flowable<EkoFollowCountEntity>

    /**
     * Only an existing row changes; for a user with no stored counts nothing is written, and the
     * same holds for the two updates below.
     */
    @Query("UPDATE follow_count SET followerCount = :count WHERE userId = :userId")
    abstract fun updateFollowerCount(userId: String, count: Int)

    @Query("UPDATE follow_count SET followingCount = :count WHERE userId = :userId")
    abstract fun updateFollowingCount(userId: String, count: Int)

    @Query("UPDATE follow_count SET pendingCount = :count WHERE userId = :userId")
    abstract fun updatePendingCount(userId: String, count: Int)

    @Query("DELETE FROM follow_count")
    abstract override fun deleteAll()
}
