/*
 * Handles message work. Each call checks its id with EkoPreconditions, then either returns a
 * builder seeded with that id or defers to a MessageRepository or a message use case. A new
 * repository or use case is built per call. Builder methods check at call time and throw to the
 * caller. Calls wrapped in defer check at subscription, so a blank id there surfaces as the
 * stream's error. searchMessages alone passes its argument unchecked.
 */
package com.elvivik.socialcloud.sdk.api.chat.message

import com.elvivik.socialcloud.sdk.api.chat.message.query.AmityMessageSearchQuery
import com.elvivik.socialcloud.sdk.chat.data.message.MessageRepository
import com.elvivik.socialcloud.sdk.chat.message.AmityMessageCreateTargeter
import com.elvivik.socialcloud.sdk.chat.message.AmityMessageQuery
import com.elvivik.socialcloud.sdk.chat.message.AmityTextMessageEditor
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.model.core.flag.AmityContentFlagReason
import com.syvavia.ekosdk.internal.usecase.message.FlagMessageUseCase
import com.syvavia.ekosdk.internal.usecase.message.MessageLiveObjectUseCase
import com.syvavia.ekosdk.internal.usecase.message.PinMessageUseCase
import com.syvavia.ekosdk.internal.usecase.message.UnFlagMessageUseCase
import com.syvavia.ekosdk.internal.usecase.message.UnpinMessageUseCase
import com.syvavia.ekosdk.internal.util.EkoPreconditions
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single

/**
 * Message jobs. A sub-channel id may be a channel id, which stands for the channel's default
 * sub-channel. Calls that take an id fail with IllegalArgumentException when it is blank.
 */
class AmityMessageRepository internal constructor() {

    /**
     * The sub-channel id is set through the builder's channelId(). The second argument to
     * checked() is the name that appears in the error.
     */
    fun getMessages(subChannelId: String): AmityMessageQuery.Builder =
        AmityMessageQuery.Builder().channelId(checked(subChannelId, "subChannelId"))

    /**
     * Uses the same check and channelId() seeding as getMessages, so the new message targets the
     * given sub-channel.
     */
    fun createMessage(subChannelId: String): AmityMessageCreateTargeter.Builder =
        AmityMessageCreateTargeter.Builder().channelId(checked(subChannelId, "subChannelId"))

    /**
     * The message as a live object; a message not yet sent from here is not one.
     */
    fun getMessage(messageId: String): Flowable<AmityMessage> =
        Flowable.defer { MessageLiveObjectUseCase().execute(checked(messageId, "messageId")) }

    /**
     * The id is checked before the editor builder exists, so a blank id never reaches it.
     */
    fun editTextMessage(messageId: String): AmityTextMessageEditor.Builder = AmityTextMessageEditor.Builder(checked(messageId, "messageId"))

    /**
     * Deletes the message on the server; one that was never sent is only removed here.
     */
    fun softDeleteMessage(messageId: String): Completable =
        Completable.defer { MessageRepository().deleteMessage(checked(messageId, "messageId")) }

    /**
     * Flagging and unflagging go through use cases, while isFlaggedByMe reads through
     * MessageRepository. Each checks the id when subscribed.
     */
    fun flagMessage(messageId: String, reason: AmityContentFlagReason): Completable =
        Completable.defer { FlagMessageUseCase().execute(checked(messageId, "messageId"), reason) }

    fun unflagMessage(messageId: String): Completable = Completable.defer { UnFlagMessageUseCase().execute(checked(messageId, "messageId")) }

    fun isFlaggedByMe(messageId: String): Single<Boolean> = Single.defer { MessageRepository().isFlaggedByMe(checked(messageId, "messageId")) }

    /**
     * Pinning and unpinning emit the message's channel as the use case returns it, not the
     * message.
     */
    fun pinMessage(messageId: String): Single<AmityChannel> = Single.defer { PinMessageUseCase().execute(checked(messageId, "messageId")) }

    fun unpinMessage(messageId: String): Single<AmityChannel> = Single.defer { UnpinMessageUseCase().execute(checked(messageId, "messageId")) }

    /**
     * The query text is passed unchecked; any check is left to the search builder.
     */
    fun searchMessages(query: String): AmityMessageSearchQuery.Builder = AmityMessageSearchQuery.Builder(query)

    /**
     * The name is passed along so the error says which argument was blank.
     */
    private fun checked(id: String, name: String): String = EkoPreconditions.checkValidId(id, name)
}
