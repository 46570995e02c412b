package com.syvavia.ekosdk.internal.usecase.message

import com.elvivik.socialcloud.sdk.chat.data.message.flag.MessageFlagLocalDataStore

/**
 * Whether the current user had flagged the message when the server last sent it.
 */
internal class IsMessageFlaggedByMeNowUseCase {
    fun execute(messageId: String): Boolean = MessageFlagLocalDataStore().isFlaggedByMe(messageId)
}
