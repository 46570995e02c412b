package com.elvivik.socialcloud.sdk.api.chat.message.flag

import com.elvivik.socialcloud.sdk.model.core.flag.AmityContentFlagReason
import com.elvivik.socialcloud.sdk.api.core.flag.AmityFlagger
import com.syvavia.ekosdk.internal.usecase.message.FlagMessageUseCase
import com.syvavia.ekosdk.internal.usecase.message.UnFlagMessageUseCase
import io.reactivex.rxjava3.core.Completable

/**
 * The `AmityMessageFlagger` provides functionality to flag and unflag messages within a chat.
 *
 * @param messageId The unique identifier of the message to be flagged or unflagged.
 */
class AmityMessageFlagger(private val messageId: String): AmityFlagger() {

    /**
     * Flags a message.
     *
     * @return A `Completable` indicating the success or failure of the operation.
     */
    @Deprecated(
        message = "This function is deprecated, please use AmityChatClient.newMessageRepository().flagMessage() instead",
        replaceWith = ReplaceWith("AmityChatClient.newMessageRepository().flagMessage()", "com.elvivik.socialcloud.sdk.api.chat.message.AmityMessageRepository")
    )
    /**
     * A new FlagMessageUseCase is built on every call, so no state carries over between calls. The
     * id is always the one fixed at construction.
     */
    fun flag():Completable {
        return FlagMessageUseCase().execute(messageId, AmityContentFlagReason.Others())
    }

    /**
     * Removes the flag from a message.
     *
     * @return A `Completable` indicating the success or failure of the operation.
     */
    @Deprecated(
        message = "This function is deprecated, please use AmityChatClient.newMessageRepository().unflagMessage() instead",
        replaceWith = ReplaceWith("AmityChatClient.newMessageRepository().unflagMessage()", "com.elvivik.socialcloud.sdk.api.chat.message.AmityMessageRepository")
    )
    /**
     * Mirrors flag(): it builds a fresh use case per call with the same messageId. This class
     * keeps no record of whether the message is currently flagged.
     */
    fun unflag():Completable {
        return UnFlagMessageUseCase().execute(messageId)
    }
}
