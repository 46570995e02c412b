/*
 * Flags a message through a new MessageRepository, either with a plain reason or with a full
 * FlagContentRequest. Both overloads return the repository's Completable unchanged.
 */
package com.syvavia.ekosdk.internal.usecase.message

import com.elvivik.socialcloud.sdk.chat.data.message.MessageRepository
import com.elvivik.socialcloud.sdk.model.core.flag.AmityContentFlagReason
import com.syvavia.ekosdk.internal.api.socket.request.FlagContentRequest
import io.reactivex.rxjava3.core.Completable

class FlagMessageUseCase {
    fun execute(messageId: String, reason: AmityContentFlagReason): Completable {
        return MessageRepository().flagMessage(messageId, reason)
    }

    /**
     * This overload is used when the caller builds the request itself.
     */
    fun execute(messageId: String, request: FlagContentRequest): Completable {
        return MessageRepository().flagMessage(messageId, request)
    }
}
