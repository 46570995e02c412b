package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.syvavia.ekosdk.internal.data.model.AmityUploadUrl
import io.reactivex.Maybe

@Dao
abstract class AmityUploadUrlDao {

    /**
     * Completes empty while nothing is stored.
     */
    @get:Query("SELECT * FROM upload_url LIMIT 1")
    abstract val currentUploadUrl: Maybe<AmityUploadUrl>

    @Query("DELETE FROM upload_url")
    abstract fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertImpl(value: AmityUploadUrl)

    /**
     * Replaces the stored row, so the table keeps only the newest one.
     */
    @Transaction
    open fun insert(value: AmityUploadUrl) {
        deleteAll()
        insertImpl(value)
    }
}
