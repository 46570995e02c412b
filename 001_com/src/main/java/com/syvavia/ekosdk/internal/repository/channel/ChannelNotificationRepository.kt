/*
 * Turns channel notification reads and writes into calls on the shared notification base class,
 * wrapping the channel id in channel-specific get and save requests.
 */
package com.syvavia.ekosdk.internal.repository.channel

import com.syvavia.ekosdk.internal.api.socket.request.NotificationGetSettingsRequest
import com.syvavia.ekosdk.internal.api.socket.request.NotificationSaveSettingsRequest
import com.syvavia.ekosdk.internal.repository.notification.BaseNotificationRepository
import io.reactivex.Completable
import io.reactivex.Single

internal class ChannelNotificationRepository : BaseNotificationRepository() {

    override fun setAllowed(channelId: String, allowed: Boolean): Completable {
        // The save request takes the allowed flag before the channel id, which is the reverse of
        // this method's parameter order.
        return setAllowed(NotificationSaveSettingsRequest.Channel(allowed, channelId))
    }

    override fun isAllowed(channelId: String): Single<Boolean> {
        return isAllowed(NotificationGetSettingsRequest.Channel(channelId))
    }

}
