/*
 * Room DAO over the poll table that reads a poll once or as an RxJava 2 Flowable, which emits
 * nothing while the row is missing.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Query
import com.syvavia.ekosdk.internal.entity.PollEntity
import io.reactivex.Flowable

@Dao
abstract class EkoPollDao : EkoObjectDao<PollEntity>() {

    @Query("SELECT * FROM poll WHERE pollId = :pollId LIMIT 1")
    abstract fun getPoll(pollId: String): Flowable<PollEntity>

    @Query("SELECT * FROM poll WHERE pollId = :pollId LIMIT 1")
    abstract fun getByIdNow(pollId: String): PollEntity?

    @Query("DELETE FROM poll")
    abstract override fun deleteAll()
}
