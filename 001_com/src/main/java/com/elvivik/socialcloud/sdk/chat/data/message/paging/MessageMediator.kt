/*
 * Plugs one message query into the shared dynamic query stream paging. The base class receives the
 * nonce and a MessageKeyCreator built from the same filters. It then asks this class for
 * first-page and token requests, stores each answer through persistResponse, and records each page
 * through convertResponseToQueryToken. The base works on RxJava 2 types while the stores return
 * RxJava 3 ones, which is why every result passes through toRx2.
 */
package com.elvivik.socialcloud.sdk.chat.data.message.paging

import co.amity.rxbridge.toRx2
import com.elvivik.socialcloud.sdk.api.chat.message.query.AmityMessageQuerySortOption
import com.elvivik.socialcloud.sdk.chat.data.message.MessageQueryPersister
import com.elvivik.socialcloud.sdk.chat.data.message.MessageRemoteDataStore
import com.elvivik.socialcloud.sdk.chat.data.message.MessageRepository
import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.syvavia.ekosdk.internal.EkoMessageEntity
import com.syvavia.ekosdk.internal.api.dto.MessageQueryDto
import com.syvavia.ekosdk.internal.mediator.DynamicQueryStreamMediator
import com.syvavia.ekosdk.internal.token.DynamicQueryStreamQueryToken
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Pages a message query from the server; MessagePagingDao reads it back with the same nonce and a
 * key creator from the same arguments. A query around a message takes in only what the server
 * sent around it.
 */
internal class MessageMediator(
    private val subChannelId: String,
    private val isFilterByParentId: Boolean,
    private val parentId: String?,
    private val includingTags: AmityTags,
    private val excludingTags: AmityTags,
    private val isDeleted: Boolean?,
    private val sortOption: AmityMessageQuerySortOption,
    private val type: String?,
    private val aroundMessageId: String?,
    trxId: String?,
) : DynamicQueryStreamMediator<EkoMessageEntity, MessageQueryDto, AmityMessage>(
    NONCE,
    MessageKeyCreator(subChannelId, isFilterByParentId, parentId, includingTags, excludingTags, isDeleted, sortOption, type, aroundMessageId, trxId)
) {

    /**
     * The repository gets the same filters, key creator and nonce that the paging query uses. For
     * a query around a message, Flowable.empty() completes at once, so nothing beyond the returned
     * pages is added.
     */
    override fun provideReactorPublisher(): Flowable<AmityMessage> =
        if (aroundMessageId != null) Flowable.empty()
        else MessageRepository().getLatestMessage(
            subChannelId, isFilterByParentId, parentId, includingTags, excludingTags, isDeleted, type, dynamicQueryStreamKeyCreator, nonce
        ).toRx2()

    /**
     * Only the first page carries a page size and no token.
     */
    override fun getFirstPageRequest(pageSize: Int): Single<MessageQueryDto> = getRequest(limit = pageSize, token = null)

    /**
     * Later pages send only the server's token, with limit left null.
     */
    override fun getFetchByTokenRequest(token: String): Single<MessageQueryDto> = getRequest(limit = null, token = token)

    /**
     * Stores the answer's files, users, sub-channels, messages and flags before the page is
     * recorded.
     */
    override fun persistResponse(dto: MessageQueryDto): Completable = MessageQueryPersister().persist(dto).toRx2()

    /**
     * Either token is null when the answer has no paging. The message ids keep the answer's order
     * and mark which stored rows belong to this query under the key creator's hash and the nonce.
     */
    override fun convertResponseToQueryToken(dto: MessageQueryDto): DynamicQueryStreamQueryToken =
        DynamicQueryStreamQueryToken(dynamicQueryStreamKeyCreator, dto.paging?.next, dto.paging?.previous, dto.messages.map { it.messageId })

    /**
     * aroundMessageId is sent only on the first request. For example, a query around "m5" asks for
     * the page around m5 first, and the next request sends just the token, with aroundMessageId
     * null.
     */
    private fun getRequest(limit: Int?, token: String?): Single<MessageQueryDto> =
        MessageRemoteDataStore().queryMessages(
            subChannelId = subChannelId,
            filterByParentId = isFilterByParentId,
            parentId = parentId,
            isDeleted = isDeleted,
            includingTags = includingTags,
            excludingTags = excludingTags,
            dataType = type,
            aroundMessageId = aroundMessageId.takeIf { token == null },
            limit = limit,
            sortBy = sortOption.apiKey,
            token = token
        ).toRx2()

    /**
     * NONCE must equal the value that MessagePagingDao reads with, or the recorded page ids will
     * not match the paging query.
     */
    companion object {
        const val NONCE = 131
    }
}
