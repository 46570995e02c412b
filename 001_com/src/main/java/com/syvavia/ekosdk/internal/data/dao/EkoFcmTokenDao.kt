package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.syvavia.ekosdk.internal.data.model.EkoFcmToken
import io.reactivex.Maybe

@Dao
abstract class EkoFcmTokenDao {

    /**
     * Completes empty while nothing is stored.
     */
    @get:Query("SELECT * FROM fcm_token LIMIT 1")
    abstract val currentFcmToken: Maybe<EkoFcmToken>

    @Query("DELETE FROM fcm_token")
    abstract fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertImpl(value: EkoFcmToken)

    /**
     * Replaces the stored row, so the table keeps only the newest one.
     */
    @Transaction
    open fun insert(value: EkoFcmToken) {
        deleteAll()
        insertImpl(value)
    }
}
