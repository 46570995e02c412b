/*
 * Pins a message by id through a new MessageRepository and emits the AmityChannel that the
 * repository's Single yields.
 */
package com.syvavia.ekosdk.internal.usecase.message

import com.elvivik.socialcloud.sdk.chat.data.message.MessageRepository
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel
import io.reactivex.rxjava3.core.Single

class PinMessageUseCase {
    fun execute(messageId: String): Single<AmityChannel> {
        return MessageRepository().pinMessage(messageId)
    }
}
