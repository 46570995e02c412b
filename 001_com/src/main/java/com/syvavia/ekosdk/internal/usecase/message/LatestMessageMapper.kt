/*
 * Rx mapper that runs one message through MessageComposerUseCase, using a new composer instance on
 * each call.
 */
package com.syvavia.ekosdk.internal.usecase.message

import com.elvivik.socialcloud.sdk.chat.domain.message.MessageComposerUseCase
import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessage
import io.reactivex.rxjava3.functions.Function

internal object LatestMessageMapper : Function<AmityMessage, AmityMessage> {
    override fun apply(message: AmityMessage): AmityMessage {
        return MessageComposerUseCase().execute(message)
    }
}
