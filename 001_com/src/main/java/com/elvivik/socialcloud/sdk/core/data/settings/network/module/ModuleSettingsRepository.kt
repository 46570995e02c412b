/*
 * Keeps module settings in step with the server. syncModuleSettings fetches the payload remotely,
 * converts it to an entity and saves it locally. getModuleSettings streams the stored entity
 * mapped to the public model, so readers see new values only after a sync completes.
 */
package com.elvivik.socialcloud.sdk.core.data.settings.network.module

import com.elvivik.socialcloud.sdk.core.data.settings.network.NetworkSettingsLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.settings.network.NetworkSettingsRemoteDataStore
import com.elvivik.socialcloud.sdk.entity.core.module.toModel
import com.elvivik.socialcloud.sdk.model.core.module.AmityModuleSettings

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable

internal class ModuleSettingsRepository {

    fun syncModuleSettings(): Completable {
        return NetworkSettingsRemoteDataStore().getModuleSettings()
            .flatMapCompletable { dto ->
                NetworkSettingsLocalDataStore().saveModuleSettings(listOf(dto.toEntity()))
            }
    }

    fun getModuleSettings(): Flowable<AmityModuleSettings> {
        return NetworkSettingsLocalDataStore().getModuleSettings()
            .map { it.toModel() }
    }
}
