package com.elvivik.socialcloud.sdk.core.data.notification.device

import co.amity.rxbridge.toRx3
import com.elvivik.socialcloud.sdk.core.data.session.SessionLocalDataStore
import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.user.AmityUserType
import com.elvivik.socialcloud.sdk.push.EkoPushContract
import com.syvavia.ekosdk.internal.data.EkoDatabase
import com.syvavia.ekosdk.internal.data.model.EkoBaiduToken
import com.syvavia.ekosdk.internal.data.model.EkoFcmToken
import com.syvavia.ekosdk.internal.data.model.EkoPushConfig
import com.syvavia.ekosdk.internal.util.EkoPreconditions
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * What the push modules hand in, kept in this device's database; registered with CoreClient.setup.
 */
internal class DevicePushContract : EkoPushContract {

    /**
     * Keeps [fcmToken] as this device's push token and, when a signed-in user is logged in,
     * registers it for that user.
     */
    override fun insertFcmToken(fcmToken: String): Completable =
        Completable.fromAction {
            EkoPreconditions.checkValidId(fcmToken, "fcmToken")
            EkoDatabase.get().fcmTokenDao().insert(EkoFcmToken(fcmToken))
        }.andThen(Completable.defer {
            val account = SessionLocalDataStore().currentAccount
            if (account != null && AmityUserType.fromString(account.userType) == AmityUserType.SIGNED_IN) {
                DeviceNotificationRepository().register()
            } else Completable.complete()
        }).subscribeOn(Schedulers.io())

    override fun insertBaiduApiKey(apiKey: String): Completable =
        Completable.fromAction {
            EkoPreconditions.checkValidId(apiKey, "apiKey")
            EkoDatabase.get().baiduTokenDao().insert(EkoBaiduToken(apiKey))
        }.subscribeOn(Schedulers.io())

    /**
     * Whether pushes are registered for the logged-in user on this device; false with nobody
     * logged in.
     */
    override fun hasRegisteredConfig(): Flowable<Boolean> =
        Flowable.fromCallable {
            SessionLocalDataStore().currentAccount
                ?.let { EkoDatabase.get().pushConfigDao().getByIdNow(it.userId) }
                ?.state == EkoPushConfig.State.REGISTERED
        }.subscribeOn(Schedulers.io())

    /**
     * Keeps what the Baidu push service issued for the API key set with [insertBaiduApiKey].
     */
    override fun updateBaiduToken(token: String?, userId: String?, channelId: String?): Completable =
        EkoDatabase.get().baiduTokenDao().currentBaiduToken.toRx3()
            .switchIfEmpty(Single.error(AmityException.create("No Baidu API key; insert it first", null, AmityError.ITEM_NOT_FOUND)))
            .flatMapCompletable { stored ->
                Completable.fromAction {
                    EkoDatabase.get().baiduTokenDao().update(EkoBaiduToken(stored.apiKey, token, userId, channelId))
                }
            }.subscribeOn(Schedulers.io())
}
