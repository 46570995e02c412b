package com.elvivik.socialcloud.sdk.chat.domain.channel

import com.elvivik.socialcloud.sdk.api.chat.channel.create.AmityChannelCreator
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRepository
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.model.chat.channel.ChannelCreateOption
import io.reactivex.rxjava3.core.Single

class CreateChannelUseCase {

    /**
     * A conversation is made with the option's users; other types are made as channels of that type.
     */
    fun execute(creationType: AmityChannelCreator.CreationType, option: ChannelCreateOption): Single<AmityChannel> =
        (if (creationType == AmityChannelCreator.CreationType.CONVERSATION) ChannelRepository().createConversationChannel(option)
        else ChannelRepository().createChannel(creationType, option))
            .map { ChannelComposerUseCase().execute(it) }
}
