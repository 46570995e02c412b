/*
 * Deletes a sub-channel through a new SubChannelRepository, forwarding hardDelete as given and
 * returning the Completable untouched.
 */
package com.syvavia.ekosdk.internal.usecase.subchannel

import com.elvivik.socialcloud.sdk.chat.data.subchannel.SubChannelRepository
import io.reactivex.rxjava3.core.Completable

class SubChannelDeleteUseCase {

    fun execute(
        subChannelId: String,
        hardDelete: Boolean
    ): Completable {
        return SubChannelRepository().deleteSubChannel(subChannelId, hardDelete)
    }

}
