/*
 * Updates a channel on the server and returns it with its avatar filled in.
 */
package com.elvivik.socialcloud.sdk.chat.domain.channel

import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRepository
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.model.chat.channel.ChannelUpdateOption
import com.syvavia.ekosdk.internal.util.EkoPreconditions
import io.reactivex.rxjava3.core.Single

/**
 * The id check sits inside defer, so the repository call is made only once the id passes. The
 * updated channel then goes through ChannelComposerUseCase for its avatar.
 */
class UpdateChannelUseCase {

    /**
     * A blank channel id fails with IllegalArgumentException on subscription.
     */
    fun execute(channelId: String, option: ChannelUpdateOption): Single<AmityChannel> =
        Single.defer { ChannelRepository().updateChannel(EkoPreconditions.checkValidId(channelId, "channelId"), option) }
            .map { ChannelComposerUseCase().execute(it) }
}
