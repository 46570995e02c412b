package com.elvivik.socialcloud.sdk.api.chat

import com.elvivik.socialcloud.sdk.api.chat.channel.AmityChannelRepository

/**
 * Hands out the chat repositories.
 */
object AmityChatClient {

    fun newChannelRepository(): AmityChannelRepository = AmityChannelRepository()
}
