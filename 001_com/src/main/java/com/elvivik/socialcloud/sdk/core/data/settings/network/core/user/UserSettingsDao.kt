package com.elvivik.socialcloud.sdk.core.data.settings.network.core.user

import androidx.room.Dao
import androidx.room.Query
import com.syvavia.ekosdk.internal.data.dao.EkoObjectDao
import io.reactivex.rxjava3.core.Flowable

@Dao
abstract class UserSettingsDao : EkoObjectDao<UserSettingsEntity>() {

    /**
     * Emits the stored row and again after every change to user_settings; nothing while it is
     * missing.
     */
    @Query("SELECT * FROM user_settings WHERE settingId = :settingId LIMIT 1")
    abstract fun getUserSettings(settingId: String): Flowable<UserSettingsEntity>

    @Query("DELETE FROM user_settings")
    abstract override fun deleteAll()
}
