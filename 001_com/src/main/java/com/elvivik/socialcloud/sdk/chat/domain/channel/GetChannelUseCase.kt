package com.elvivik.socialcloud.sdk.chat.domain.channel

import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRepository
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel

class GetChannelUseCase {

    /**
     * The stored channel, or null when it is not stored here; never goes to the server.
     */
    fun execute(channelId: String): AmityChannel? =
        ChannelRepository().getChannelNow(channelId)?.let { ChannelComposerUseCase().execute(it) }
}
