/*
 * Creates a sub-channel by passing the channel id and display name to a new SubChannelRepository
 * and returning its Single unchanged.
 */
package com.syvavia.ekosdk.internal.usecase.subchannel

import com.elvivik.socialcloud.sdk.chat.data.subchannel.SubChannelRepository
import com.elvivik.socialcloud.sdk.chat.subchannel.AmitySubChannel
import io.reactivex.rxjava3.core.Single

class SubChannelCreateUseCase {

    fun execute(
        channelId: String,
        displayName: String
    ): Single<AmitySubChannel> {
        return SubChannelRepository().createSubChannel(channelId, displayName)
    }

}
