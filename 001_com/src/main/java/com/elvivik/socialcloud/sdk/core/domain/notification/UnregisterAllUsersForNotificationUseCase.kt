package com.elvivik.socialcloud.sdk.core.domain.notification

import com.elvivik.socialcloud.sdk.core.data.notification.device.DeviceNotificationRepository
import io.reactivex.rxjava3.core.Completable

class UnregisterAllUsersForNotificationUseCase {

    /**
     * Stops push notifications to this device for every user registered on it.
     */
    fun execute(): Completable = DeviceNotificationRepository().unregisterAll()
}
