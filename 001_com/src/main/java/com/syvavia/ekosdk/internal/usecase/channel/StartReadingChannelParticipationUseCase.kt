package com.syvavia.ekosdk.internal.usecase.channel

import com.elvivik.socialcloud.sdk.chat.data.subchannel.SubChannelLocalDataStore
import com.elvivik.socialcloud.sdk.core.AmityChannelReader
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * From now on the messages of the sub-channel's channel count as read as they come in.
 */
class StartReadingChannelParticipationUseCase {
    fun execute(subChannelId: String) {
        val channelId = SubChannelLocalDataStore().getSubChannel(subChannelId)?.channelId ?: subChannelId
        AmityChannelReader.setReading(channelId, true).subscribeOn(Schedulers.io()).onErrorComplete().subscribe()
    }
}
