package com.elvivik.socialcloud.sdk.chat.domain.message

import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRepository

/**
 * Message calls take a sub-channel id or a channel id; a channel id stands for the channel's
 * default sub-channel.
 */
object SubChannelIdResolver {

    fun resolve(id: String): String = ChannelRepository().getChannelNow(id)?.getDefaultSubChannelId() ?: id
}
