package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.syvavia.ekosdk.internal.data.model.EkoHttpUrl
import io.reactivex.Maybe

@Dao
abstract class EkoHttpUrlDao {

    /**
     * Completes empty while nothing is stored.
     */
    @get:Query("SELECT * FROM http_url LIMIT 1")
    abstract val currentHttpUrl: Maybe<EkoHttpUrl>

    @Query("DELETE FROM http_url")
    abstract fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertImpl(value: EkoHttpUrl)

    /**
     * Replaces the stored row, so the table keeps only the newest one.
     */
    @Transaction
    open fun insert(value: EkoHttpUrl) {
        deleteAll()
        insertImpl(value)
    }
}
