/*
 * Supplies the hooks LiveObjectUseCase needs for sub-channels: a new SubChannelRepository that
 * pairs SubChannelEntity with AmitySubChannel, a composeModel override and the SUB_CHANNEL
 * tombstone type.
 */
package com.syvavia.ekosdk.internal.usecase.subchannel

import com.elvivik.socialcloud.sdk.chat.data.subchannel.SubChannelRepository
import com.elvivik.socialcloud.sdk.chat.subchannel.AmitySubChannel
import com.elvivik.socialcloud.sdk.common.AmityObjectRepository
import com.syvavia.ekosdk.internal.SubChannelEntity
import com.syvavia.ekosdk.internal.TombstoneModelType
import com.syvavia.ekosdk.internal.usecase.LiveObjectUseCase

class SubChannelLiveObjectUseCase : LiveObjectUseCase<SubChannelEntity, AmitySubChannel>() {

    override fun createRepository(): AmityObjectRepository<SubChannelEntity, AmitySubChannel> {
        return SubChannelRepository()
    }

    /**
     * Always returns null, whatever model is passed in, so no composed model is produced here.
     */
    override fun composeModel(model: AmitySubChannel): AmitySubChannel? {
        return null
    }

    override fun tombstoneModelType(): TombstoneModelType {
        return TombstoneModelType.SUB_CHANNEL
    }
}
