/*
 * Room DAO for social_settings; only clearing the table is added to the inherited writes.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Query
import com.syvavia.ekosdk.internal.SocialSettingsEntity

@Dao
abstract class SocialSettingsDao : EkoObjectDao<SocialSettingsEntity>() {

    @Query("DELETE FROM social_settings")
    abstract override fun deleteAll()
}
