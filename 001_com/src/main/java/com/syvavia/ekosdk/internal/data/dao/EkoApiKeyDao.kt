package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.syvavia.ekosdk.internal.data.model.EkoApiKey
import io.reactivex.Maybe

@Dao
abstract class EkoApiKeyDao {

    /**
     * Completes empty while nothing is stored.
     */
    @get:Query("SELECT * FROM api_key LIMIT 1")
    abstract val currentApiKey: Maybe<EkoApiKey>

    @Query("DELETE FROM api_key")
    abstract fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertImpl(value: EkoApiKey)

    /**
     * Replaces the stored row, so the table keeps only the newest one.
     */
    @Transaction
    open fun insert(value: EkoApiKey) {
        deleteAll()
        insertImpl(value)
    }
}
