package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.syvavia.ekosdk.internal.data.model.EkoMqttUrl
import io.reactivex.Maybe

@Dao
abstract class EkoMqttUrlDao {

    /**
     * Completes empty while nothing is stored.
     */
    @get:Query("SELECT * FROM mqtt_url LIMIT 1")
    abstract val currentMqttUrl: Maybe<EkoMqttUrl>

    @Query("DELETE FROM mqtt_url")
    abstract fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertImpl(value: EkoMqttUrl)

    /**
     * Replaces the stored row, so the table keeps only the newest one.
     */
    @Transaction
    open fun insert(value: EkoMqttUrl) {
        deleteAll()
        insertImpl(value)
    }
}
