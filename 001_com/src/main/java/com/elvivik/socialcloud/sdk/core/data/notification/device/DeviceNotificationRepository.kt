package com.elvivik.socialcloud.sdk.core.data.notification.device

import co.amity.rxbridge.toRx3
import com.elvivik.socialcloud.sdk.core.data.session.SessionLocalDataStore
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.api.AmityHttpClient
import com.syvavia.ekosdk.internal.api.EkoNotificationApi
import com.syvavia.ekosdk.internal.data.EkoDatabase
import io.reactivex.rxjava3.core.Completable

class DeviceNotificationRepository {

    /**
     * Stops push notifications to this device for every user; nothing to do when the app never
     * handed in a push token.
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
    }
}
