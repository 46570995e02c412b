package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.syvavia.ekosdk.internal.data.model.EkoBaiduToken
import io.reactivex.Maybe

@Dao
abstract class EkoBaiduTokenDao {

    /**
     * Completes empty while nothing is stored.
     */
    @get:Query("SELECT * FROM baidu_token LIMIT 1")
    abstract val currentBaiduToken: Maybe<EkoBaiduToken>

    @Query("DELETE FROM baidu_token")
    abstract fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertImpl(value: EkoBaiduToken)

    /**
     * Replaces the stored row, so the table keeps only the newest one.
     */
    @Transaction
    open fun insert(value: EkoBaiduToken) {
        deleteAll()
        insertImpl(value)
    }

    @Update
    abstract fun update(value: EkoBaiduToken)
}
