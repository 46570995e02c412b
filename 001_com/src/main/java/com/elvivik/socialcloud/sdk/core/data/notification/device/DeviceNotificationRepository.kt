package com.elvivik.socialcloud.sdk.core.data.notification.device

import co.amity.rxbridge.toRx3
import com.elvivik.socialcloud.sdk.core.data.session.SessionLocalDataStore
import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.api.AmityHttpClient
import com.syvavia.ekosdk.internal.api.EkoNotificationApi
import com.syvavia.ekosdk.internal.data.EkoDatabase
import com.syvavia.ekosdk.internal.data.model.EkoPushConfig
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

class DeviceNotificationRepository {

    /**
     * Registers this device's push token for the signed-in user and records the user's push
     * config as registered. Fails when the app has not handed in a push token.
     */
    fun register(): Completable {
        return EkoDatabase.get().fcmTokenDao().currentFcmToken.toRx3()
            .switchIfEmpty(Single.error(AmityException.create("No push token; call AmityFcm.create().setup(token) first", null, AmityError.ITEM_NOT_FOUND)))
            .flatMapCompletable { token ->
                val account = SessionLocalDataStore().currentAccount
                    ?: throw AmityException.create("No user is logged in", null, AmityError.NOT_LOGGED_IN)
                val request = JsonObject().apply {
                    addProperty("deviceId", account.deviceId)
                    addProperty("platform", "android")
                    addProperty("token", token.fcmToken)
                }
                SessionLocalDataStore().apiKey.flatMapCompletable { apiKey ->
                    AmityHttpClient.get(EkoNotificationApi::class).flatMapCompletable { it.register(apiKey.apiKey, request) }
                }.andThen(Completable.fromAction {
                    EkoDatabase.get().pushConfigDao().insert(EkoPushConfig(account.userId, EkoPushConfig.State.REGISTERED))
                })
            }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Stops push notifications to this device for every user; nothing to do when the app never
     * handed in a push token. Every user's push config on this device is then unregistered.
     */
    fun unregisterAll(): Completable {
        return EkoDatabase.get().fcmTokenDao().currentFcmToken.toRx3()
            .flatMapCompletable { token ->
                SessionLocalDataStore().apiKey.flatMapCompletable { apiKey ->
                    AmityHttpClient.get(EkoNotificationApi::class).flatMapCompletable {
                        it.unregisterAll(apiKey.apiKey, JsonObject().apply { addProperty("token", token.fcmToken) })
                    }
                }
            }
            .andThen(Completable.fromAction { EkoDatabase.get().pushConfigDao().updateAll(EkoPushConfig.State.UNREGISTERED) })
    }
}
