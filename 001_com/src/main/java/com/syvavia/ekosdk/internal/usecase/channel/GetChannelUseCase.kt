/*
 * Starts a server fetch for one channel as a side effect and returns the repository's local
 * observation of that channel.
 */
package com.syvavia.ekosdk.internal.usecase.channel

import com.elvivik.socialcloud.sdk.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRepository

import io.reactivex.rxjava3.core.Flowable

internal class GetChannelUseCase {
    fun execute(channelId: String): Flowable<AmityChannel> {
        val channelRepository = ChannelRepository()

        // fetch the channel from server
        channelRepository.fetchChannel(channelId).doOnError {
        }.subscribe()

        // observe for changes locally
        return channelRepository.observeChannel(channelId)
    }
}
