package com.elvivik.socialcloud.sdk.chat.domain.channel

import com.elvivik.socialcloud.sdk.core.data.file.FileLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.file.RawFileModelMapper
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.model.core.file.AmityImage

/**
 * Adds to a channel the stored image of its avatar, when there is one.
 */
class ChannelComposerUseCase {

    fun execute(channel: AmityChannel): AmityChannel = channel.apply {
        avatar = getAvatarFileId()?.let { FileLocalDataStore().getFile(it) }?.let { AmityImage(RawFileModelMapper().map(it)) }
    }
}
