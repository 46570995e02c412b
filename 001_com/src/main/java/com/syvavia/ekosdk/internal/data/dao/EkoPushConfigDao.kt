/*
 * Room DAO over push_config, read by userId and written by a replacing insert.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.syvavia.ekosdk.internal.data.model.EkoPushConfig

@Dao
abstract class EkoPushConfigDao {

    @Query("SELECT * FROM push_config WHERE userId = :userId LIMIT 1")
    abstract fun getByIdNow(userId: String): EkoPushConfig?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(config: EkoPushConfig)

    /**
     * No WHERE clause: every stored user's config takes the new state.
     */
    @Query("UPDATE push_config SET state = :state")
    abstract fun updateAll(state: EkoPushConfig.State)
}
