/*
 * Loads a channel's messages page by page from the server over the socket for the paging
 * remote-mediator base class, which stores the returned tokens through the token DAO. Each load
 * kind builds its own query options: by sequence, by next or previous token, or as a first page.
 * All of them funnel into one request that carries the fixed channel and filter settings. The same
 * filter set forms the token's primary keys, so tokens saved for different filters stay apart.
 */
package com.syvavia.ekosdk.internal.repository.message

import androidx.paging.ExperimentalPagingApi
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.syvavia.ekosdk.internal.AmityRxRemoteMediator
import com.syvavia.ekosdk.internal.EkoMessageEntity
import com.syvavia.ekosdk.internal.api.EkoSocket
import com.syvavia.ekosdk.internal.api.socket.call.Call
import com.syvavia.ekosdk.internal.api.socket.call.MessageQueryConverter
import com.syvavia.ekosdk.internal.api.socket.request.MessageQueryRequest
import com.syvavia.ekosdk.internal.api.socket.request.MessageQueryRequest.MessageQueryOptions
import com.syvavia.ekosdk.internal.data.converter.EkoTagsTypeConverter
import com.syvavia.ekosdk.internal.data.dao.EkoMessageQueryTokenDao
import com.syvavia.ekosdk.internal.data.model.EkoMessageQueryToken
import io.reactivex.Maybe
import kotlin.math.ceil

@ExperimentalPagingApi
internal class MessageRxRemoteMediator(
    private val channelId: String,
    private val parentId: String?,
    private val includingTags: AmityTags,
    private val excludingTags: AmityTags,
    private val isFilterByParentId: Boolean,
    private val isDeleted: Boolean?,
    private val stackFromEnd: Boolean,
    messageQueryTokenDao: EkoMessageQueryTokenDao
) : AmityRxRemoteMediator<EkoMessageEntity, EkoMessageQueryToken, EkoMessageQueryTokenDao>(messageQueryTokenDao) {

    override fun loadPage(
        pageNumber: Int,
        pageSize: Int
    ): Maybe<EkoMessageQueryToken> {
        // With pageSize 20, page 2 gives afterSequence 41 and page 0 gives 1.
        return executeRequest(
            MessageQueryOptions(
                afterSequence = pageNumber * pageSize + 1,
                limit = pageSize
            )
        , pageSize)
    }

    override fun loadNextPage(
        token: EkoMessageQueryToken,
        pageSize: Int
    ): Maybe<EkoMessageQueryToken> {
        return executeRequest(
            MessageQueryOptions(
                token = token.next
            )
        , pageSize)
    }

    override fun loadFirstPage(pageSize: Int): Maybe<EkoMessageQueryToken> {
        // When stacking from the end, the first page is requested with only a limit.
        return if (stackFromEnd) {
            executeRequest(MessageQueryOptions(limit = pageSize), pageSize)
        } else {
            executeRequest(MessageQueryOptions(null, pageSize), pageSize)
        }
    }

    override fun loadPreviousPage(token: EkoMessageQueryToken, pageSize: Int): Maybe<EkoMessageQueryToken> {
        return executeRequest(
            MessageQueryOptions(
                token = token.previous
            )
        , pageSize)
    }

    /**
     * Nullable filters are flattened. parentId null becomes an empty string, and isDeleted splits
     * into whether the filter applies plus its value, so null yields false and false.
     */
    override fun primaryKeys(): Map<String, Any> {
        return mapOf(
            "channelId" to channelId,
            "parentId" to (parentId ?: ""),
            "includingTags" to EkoTagsTypeConverter().ekoTagsToString(includingTags),
            "excludingTags" to EkoTagsTypeConverter().ekoTagsToString(excludingTags),
            "includingIsDeleted" to (isDeleted != null),
            "isDeleted" to (isDeleted ?: false),
            "isFilterByParentId" to isFilterByParentId
        )
    }

    /**
     * Writes the same values primaryKeys reports, so a stored token matches the key set of this
     * mediator.
     */
    override fun applyPrimaryKeysToToken(token: EkoMessageQueryToken): EkoMessageQueryToken {
        token.channelId = this.channelId
        token.parentId = this.parentId ?: ""
        token.includingTags = this.includingTags
        token.excludingTags = this.excludingTags
        token.includingIsDeleted = this.isDeleted != null
        token.isDeleted = this.isDeleted ?: false
        token.isFilterByParentId = this.isFilterByParentId
        return token
    }

    override fun stackFromEnd(): Boolean {
        return stackFromEnd
    }

    private fun executeRequest(
        options: MessageQueryOptions,
        pageSize: Int
    ): Maybe<EkoMessageQueryToken> {
        // Every page request resends all filter fields; only the options differ between load
        // kinds.
        val request = MessageQueryRequest(
            channelId = channelId,
            parentId = parentId,
            isFilterByParentId = isFilterByParentId,
            includingTags = includingTags,
            excludingTags = excludingTags,
            isDeleted = isDeleted,
            options = options
        )
        // Responses with no messages are dropped, so the Maybe completes without a token when the
        // server returns an empty page.
        return EkoSocket.call(Call.create(request, MessageQueryConverter()))
            .filter { it.messages.isNotEmpty() }
            .map {
                // page number derived from the channel segment of the last message
                it.token.pageNumber = ceil(it.messages.last().channelSegment.toDouble() / pageSize).toInt()
                // Returns the response's own token, now carrying the page number. With pageSize 20
                // and a last segment of 45, that is ceil(2.25) = 3.
                it.token
            }
    }
}
