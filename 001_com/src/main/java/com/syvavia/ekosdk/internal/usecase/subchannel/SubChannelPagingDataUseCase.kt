/*
 * Streams paged sub-channels for one channel by forwarding the two flags, in order, to a new
 * SubChannelRepository's getSubChannelPagingData.
 */
package com.syvavia.ekosdk.internal.usecase.subchannel

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.chat.data.subchannel.SubChannelRepository
import com.elvivik.socialcloud.sdk.chat.subchannel.AmitySubChannel
import io.reactivex.rxjava3.core.Flowable

class SubChannelPagingDataUseCase {

    fun execute(
        channelId: String,
        excludeMainSubChannel: Boolean,
        isDeleted: Boolean
    ): Flowable<PagingData<AmitySubChannel>> {
        return SubChannelRepository().getSubChannelPagingData(channelId, excludeMainSubChannel, isDeleted)
    }

}
