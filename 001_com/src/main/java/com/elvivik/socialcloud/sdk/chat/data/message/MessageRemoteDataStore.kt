/*
 * Wraps the chat message REST endpoints as RxJava Singles for the rest of the message data layer.
 * Each method asks AmityHttpClient for a MessageApi instance, then flatMaps into the matching
 * endpoint, so nothing goes out until the Single is subscribed. The class holds no state of its
 * own. Only createMessage gates on the session, and it builds its request body before the call.
 */
package com.elvivik.socialcloud.sdk.chat.data.message

import com.elvivik.socialcloud.sdk.api.core.AmityCoreClient
import com.elvivik.socialcloud.sdk.core.session.SessionError
import com.elvivik.socialcloud.sdk.core.session.model.SessionState
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.syvavia.ekosdk.internal.api.AmityHttpClient
import com.syvavia.ekosdk.internal.api.dto.ChannelQueryDto
import com.syvavia.ekosdk.internal.api.dto.MessageQueryDto
import com.syvavia.ekosdk.internal.api.socket.request.CreateMessageRequest
import com.syvavia.ekosdk.internal.api.socket.request.MessageUpdateDataRequest
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Single

internal class MessageRemoteDataStore {

    /**
     * Pin and unpin resolve to a ChannelQueryDto, not the MessageQueryDto that the other calls
     * return.
     */
    fun pinMessage(messageId: String): Single<ChannelQueryDto> =
        AmityHttpClient.get(MessageApi::class)
            .flatMap { it.pinMessage(messageId) }

    fun unpinMessage(messageId: String): Single<ChannelQueryDto> =
        AmityHttpClient.get(MessageApi::class)
            .flatMap { it.unpinMessage(messageId) }

    fun createMessage(
        messageId: String,
        parentId: String?,
        subChannelId: String,
        fileId: String?,
        type: String,
        data: JsonObject,
        tags: AmityTags,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>?,
    ): Single<MessageQueryDto> {
        // messageId fills both the first and the second constructor positions of the request.
        val createMessageRequest = CreateMessageRequest(
            messageId,
            messageId,
            subChannelId,
            parentId,
            fileId,
            type,
            data,
            tags,
            metadata,
            mentionees,
        )

        // The session state is read once, when createMessage is called, not when the Single is
        // subscribed. A retry on the returned Single keeps the same outcome: the same error, or
        // the HTTP call without a new check.
        val sessionState = AmityCoreClient.getCurrentSessionState()
        val isSessionEstablish = sessionState == SessionState.Established

        return if (isSessionEstablish) {
            AmityHttpClient.get(MessageApi::class).flatMap { it.createMessage(createMessageRequest) }
        } else {
            // When the session is not Established, no MessageApi is requested. The caller gets an
            // error Single built from the state it saw.
            Single.error(SessionError.fromState(sessionState))
        }
    }

    fun updateMessage(
        messageId: String,
        data: JsonObject?,
        tags: AmityTags?,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>?,
    ): Single<MessageQueryDto> {
        val updateMessageDataRequest = MessageUpdateDataRequest(data, tags, metadata, mentionees)

        // Unlike createMessage, this call does no session check. Any failure comes only from the
        // HTTP Single itself.
        return AmityHttpClient.get(MessageApi::class).flatMap { it.updateMessage(messageId, updateMessageDataRequest) }
    }

    fun deleteMessage(messageId: String): Single<MessageQueryDto> =
        AmityHttpClient.get(MessageApi::class)
            .flatMap { it.deleteMessage(messageId) }

    fun getMessage(messageId: String): Single<MessageQueryDto> = AmityHttpClient.get(MessageApi::class).flatMap { it.getMessage(messageId) }

    /**
     * Every filter defaults to null, so a caller can pass just subChannelId plus a paging token.
     */
    fun queryMessages(
        subChannelId: String,
        filterByParentId: Boolean? = null,
        parentId: String? = null,
        isDeleted: Boolean? = null,
        includingTags: AmityTags? = null,
        excludingTags: AmityTags? = null,
        dataType: String? = null,
        aroundMessageId: String? = null,
        limit: Int? = null,
        sortBy: String? = null,
        token: String? = null,
    ): Single<MessageQueryDto> =
        AmityHttpClient.get(MessageApi::class)
            .flatMap { it.queryMessages(subChannelId, filterByParentId, parentId, isDeleted, includingTags, excludingTags, dataType, aroundMessageId, null, limit, sortBy, token) }

    /**
     * For example, tags = emptyList() reaches the API as null, while tags = listOf("x") passes
     * through unchanged.
     */
    fun searchMessages(
        query: String,
        exactMatch: Boolean? = null,
        channelId: String? = null,
        messageFeedId: String? = null,
        userIds: List<String>? = null,
        tags: List<String>? = null,
        types: List<String>? = null,
        sortBy: String? = null,
        orderBy: String? = null,
        limit: Int? = null,
        token: String? = null,
    ): Single<MessageQueryDto> =
        AmityHttpClient.get(MessageApi::class)
            .flatMap {
                // empty filter lists are sent as null
                it.searchMessages(
                    query,
                    exactMatch,
                    channelId,
                    messageFeedId,
                    userIds?.takeIf { it.isNotEmpty() },
                    tags?.takeIf { it.isNotEmpty() },
                    types?.takeIf { it.isNotEmpty() },
                    sortBy,
                    orderBy,
                    limit,
                    token,
                )
            }
}
