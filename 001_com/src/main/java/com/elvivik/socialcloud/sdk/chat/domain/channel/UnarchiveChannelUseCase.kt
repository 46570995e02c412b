/*
 * Unarchives one channel by passing its id to a new ChannelRepository and returning that
 * repository's Completable unchanged.
 */
package com.elvivik.socialcloud.sdk.chat.domain.channel

import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRepository

import io.reactivex.rxjava3.core.Completable

class UnarchiveChannelUseCase {
    fun execute(channelId: String): Completable {
        return ChannelRepository().unarchiveChannel(channelId)
    }
}
