/*
 * Supplies the message-specific parts that LiveObjectUseCase needs: a repository that maps
 * EkoMessageEntity to AmityMessage, a compose step applied to each model, and the MESSAGE
 * tombstone type.
 */
package com.syvavia.ekosdk.internal.usecase.message

import com.elvivik.socialcloud.sdk.chat.data.message.MessageRepository
import com.elvivik.socialcloud.sdk.chat.domain.message.MessageComposerUseCase
import com.elvivik.socialcloud.sdk.common.AmityObjectRepository
import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessage
import com.syvavia.ekosdk.internal.EkoMessageEntity
import com.syvavia.ekosdk.internal.TombstoneModelType
import com.syvavia.ekosdk.internal.usecase.LiveObjectUseCase

internal class MessageLiveObjectUseCase :
    LiveObjectUseCase<EkoMessageEntity, AmityMessage>() {

    override fun createRepository(): AmityObjectRepository<EkoMessageEntity, AmityMessage> =
        MessageRepository()

    /**
     * Each model is composed with a new MessageComposerUseCase before it is returned.
     */
    override fun composeModel(model: AmityMessage): AmityMessage =
        MessageComposerUseCase().execute(model)

    override fun tombstoneModelType(): TombstoneModelType = TombstoneModelType.MESSAGE
}
