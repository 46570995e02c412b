/*
 * Renames a sub-channel: the id and new display name go to a new SubChannelRepository, whose
 * Completable is returned as is.
 */
package com.syvavia.ekosdk.internal.usecase.subchannel

import com.elvivik.socialcloud.sdk.chat.data.subchannel.SubChannelRepository
import io.reactivex.rxjava3.core.Completable

class SubChannelUpdateUseCase {

    fun execute(
        subChannelId: String,
        displayName: String
    ): Completable {
        return SubChannelRepository().updateSubChannel(subChannelId, displayName)
    }

}
