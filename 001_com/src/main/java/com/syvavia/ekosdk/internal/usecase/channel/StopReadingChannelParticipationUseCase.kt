/*
 * Turns reading off for the channel a sub-channel belongs to, on the io scheduler, fire and
 * forget.
 */
package com.syvavia.ekosdk.internal.usecase.channel

import com.elvivik.socialcloud.sdk.chat.data.subchannel.SubChannelLocalDataStore
import com.elvivik.socialcloud.sdk.core.AmityChannelReader
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * New messages of the sub-channel's channel no longer count as read.
 */
class StopReadingChannelParticipationUseCase {
    fun execute(subChannelId: String) {
        // An id with no stored sub-channel is used as the channel id itself.
        val channelId = SubChannelLocalDataStore().getSubChannel(subChannelId)?.channelId ?: subChannelId
        // onErrorComplete swallows any failure, so the caller never learns of it.
        AmityChannelReader.setReading(channelId, false).subscribeOn(Schedulers.io()).onErrorComplete().subscribe()
    }
}
