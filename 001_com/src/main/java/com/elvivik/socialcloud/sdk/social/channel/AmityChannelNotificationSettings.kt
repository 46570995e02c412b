package com.elvivik.socialcloud.sdk.social.channel

/**
 * Channel notification settings
 *
 * @property isEnabled if notification is enabled for this channel
 */
data class AmityChannelNotificationSettings(val isEnabled: Boolean)
