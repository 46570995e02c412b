/*
 * Room DAO for the module_settings table. getModuleSettings streams the row matching a settingId
 * and re-emits whenever the table changes. deleteAll clears every row, overriding the base DAO's
 * version.
 */
package com.elvivik.socialcloud.sdk.core.data.settings.network.module

import androidx.room.Dao
import androidx.room.Query

import com.elvivik.socialcloud.sdk.entity.core.module.ModuleSettingsEntity
import com.syvavia.ekosdk.internal.data.dao.EkoObjectDao

import io.reactivex.rxjava3.core.Flowable

@Dao
internal abstract class ModuleSettingsDao : EkoObjectDao<ModuleSettingsEntity>() {

    @Query("select * from module_settings where settingId = :settingId")
    abstract fun getModuleSettings(settingId: String): Flowable<ModuleSettingsEntity>

    @Query("DELETE from module_settings")
    abstract override fun deleteAll()
}
