/*
 * Writes settings entities into the user database and streams the stored module and user settings
 * back out. Each write is wrapped in Completable.fromAction, so the database is only touched when
 * the returned Completable is subscribed. An exception thrown by a DAO save reaches the subscriber
 * as an error.
 */
package com.elvivik.socialcloud.sdk.core.data.settings.network

import com.elvivik.socialcloud.sdk.core.data.settings.network.core.user.UserSettingsEntity
import com.elvivik.socialcloud.sdk.entity.core.module.ModuleSettingsEntity
import com.syvavia.ekosdk.internal.ChatSettingsEntity
import com.syvavia.ekosdk.internal.SocialSettingsEntity
import com.syvavia.ekosdk.internal.data.UserDatabase
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable

internal class NetworkSettingsLocalDataStore {
    fun saveChatSettings(entities: List<ChatSettingsEntity>): Completable {
        return Completable.fromAction {
            UserDatabase.get().chatSettingsDao()
                .save(entities)
        }
    }

    fun saveSocialSettings(entities: List<SocialSettingsEntity>): Completable {
        return Completable.fromAction {
            UserDatabase.get().socialSettingsDao().save(entities)
        }
    }

    fun saveUserSettings(entities: List<UserSettingsEntity>): Completable {
        return Completable.fromAction {
            UserDatabase.get().userSettingsDao().save(entities)
        }
    }

    fun saveModuleSettings(entities: List<ModuleSettingsEntity>): Completable {
        return Completable.fromAction {
            UserDatabase.get().moduleSettingsDao().save(entities)
        }
    }

    /**
     * Module settings are looked up by the fixed literal id "MODULE_SETTINGS", while user settings
     * use the entity's own USER_SETTINGS_ID constant. Both reads ask only for those ids.
     */
    fun getModuleSettings(): Flowable<ModuleSettingsEntity> {
        return UserDatabase.get().moduleSettingsDao().getModuleSettings("MODULE_SETTINGS")
    }

    fun getUserSettings(): Flowable<UserSettingsEntity> {
        return UserDatabase.get().userSettingsDao().getUserSettings(UserSettingsEntity.USER_SETTINGS_ID)
    }
}
