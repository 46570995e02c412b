/*
 * Delegates to a new ChannelRepository's fetchMockChannels and returns its Completable to the
 * caller.
 */
package com.syvavia.ekosdk.internal.usecase.channel

import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRepository
import io.reactivex.rxjava3.core.Completable

class MockChannelsUseCase {

    fun execute(): Completable {
        return ChannelRepository().fetchMockChannels()
    }
}
