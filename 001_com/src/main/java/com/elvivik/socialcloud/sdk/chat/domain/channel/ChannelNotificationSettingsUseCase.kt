/*
 * Reads and writes whether notifications are on for a channel, by way of the channel's
 * notification mode.
 */
package com.elvivik.socialcloud.sdk.chat.domain.channel

import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRepository
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelNotificationMode
import com.elvivik.socialcloud.sdk.model.chat.channel.ChannelUpdateOption
import com.elvivik.socialcloud.sdk.social.channel.AmityChannelNotificationSettings
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * A channel's notifications are off when its notification mode is silent.
 */
class ChannelNotificationSettingsUseCase {

    /**
     * Fetches the channel from the server and saves it before reading the stored copy, so the
     * answer follows the server. Any mode other than SILENT, DEFAULT included, counts as enabled.
     */
    fun get(channelId: String): Single<AmityChannelNotificationSettings> =
        ChannelRepository().fetchAndSave(channelId)
            .andThen(ChannelRepository().getChannel(channelId))
            .map { AmityChannelNotificationSettings(it.getNotificationMode() != AmityChannelNotificationMode.SILENT) }

    /**
     * true sets DEFAULT and false sets SILENT. The updated channel is dropped, and only completion
     * or an error is reported.
     */
    fun set(channelId: String, isEnabled: Boolean): Completable =
        ChannelRepository().updateChannel(
            channelId,
            ChannelUpdateOption(notificationMode = if (isEnabled) AmityChannelNotificationMode.DEFAULT else AmityChannelNotificationMode.SILENT)
        ).ignoreElement()
}
