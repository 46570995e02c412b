/*
 * Unflags a message through MessageRepository; the id is passed on with no EkoPreconditions check.
 */
package com.syvavia.ekosdk.internal.usecase.message

import com.elvivik.socialcloud.sdk.chat.data.message.MessageRepository
import io.reactivex.rxjava3.core.Completable

class UnFlagMessageUseCase {
    fun execute(messageId: String): Completable = MessageRepository().unflagMessage(messageId)
}
