package com.elvivik.socialcloud.sdk.core.domain.notification

import com.elvivik.socialcloud.sdk.core.data.notification.device.DeviceNotificationRepository
import io.reactivex.rxjava3.core.Completable

class RegisterDeviceForNotificationUseCase {

    /**
     * Registers this device's push token for the signed-in user.
     */
    fun execute(): Completable = DeviceNotificationRepository().register()
}
