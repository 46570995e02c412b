/*
 * Returns the repository's stream for one message, passing each emitted message through the
 * composer use case before the caller sees it.
 */
package com.syvavia.ekosdk.internal.usecase.message

import com.elvivik.socialcloud.sdk.chat.data.message.MessageRepository
import com.elvivik.socialcloud.sdk.chat.domain.message.MessageComposerUseCase
import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessage

import io.reactivex.rxjava3.core.Flowable

internal class GetMessageUseCase  {
    fun execute(messageId: String): Flowable<AmityMessage> {
        val flowable = MessageRepository()
            .getMessage(messageId)
            .map { message -> MessageComposerUseCase().execute(message) }
        return flowable
    }
}
