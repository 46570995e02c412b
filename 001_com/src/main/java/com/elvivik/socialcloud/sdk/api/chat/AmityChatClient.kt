/*
 * Each call builds a new repository object. The channel and message repositories have internal
 * constructors, so code outside the module gets them here.
 */
package com.elvivik.socialcloud.sdk.api.chat

import com.elvivik.socialcloud.sdk.api.chat.channel.AmityChannelRepository
import com.elvivik.socialcloud.sdk.api.chat.message.AmityMessageRepository
import com.elvivik.socialcloud.sdk.chat.subchannel.AmitySubChannelRepository

/**
 * Hands out the chat repositories.
 */
object AmityChatClient {

    fun newChannelRepository(): AmityChannelRepository = AmityChannelRepository()

    fun newMessageRepository(): AmityMessageRepository = AmityMessageRepository()

    fun newSubChannelRepository(): AmitySubChannelRepository = AmitySubChannelRepository()
}
