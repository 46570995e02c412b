/*
 * Connects a channel query to DynamicQueryStreamMediator. It supplies the first-page and
 * next-token requests, stores each response through ChannelQueryPersister, and turns a response
 * into a query token that holds the channel ids and paging cursors. It also supplies the stream of
 * newly stored channels that fit the query. The constructor arguments go both to ChannelKeyCreator
 * and to every server request, so the key and the request describe the same query. Rx3 results
 * from the repository and data stores are bridged with toRx2, because these overrides return Rx2
 * types.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel.paging

import co.amity.rxbridge.toRx2
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelQueryPersister
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRemoteDataStore
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRepository
import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelFilter
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelSortBy
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.syvavia.ekosdk.internal.EkoChannelEntity
import com.syvavia.ekosdk.internal.api.dto.ChannelQueryDto
import com.syvavia.ekosdk.internal.data.AmityNonce
import com.syvavia.ekosdk.internal.mediator.DynamicQueryStreamMediator
import com.syvavia.ekosdk.internal.token.DynamicQueryStreamQueryToken
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Pages a channel query from the server. ChannelPagingDao reads it back with the same nonce 117 and
 * a key creator from the same arguments.
 */
internal class ChannelMediator(
    private val types: Set<AmityChannel.Type>,
    private val filter: AmityChannelFilter,
    private val includingTags: AmityTags,
    private val excludingTags: AmityTags,
    private val isDeleted: Boolean?,
    private val excludeArchived: Boolean,
    private val keyword: String?,
    private val sortBy: AmityChannelSortBy,
) : DynamicQueryStreamMediator<EkoChannelEntity, ChannelQueryDto, AmityChannel>(
    AmityNonce.CHANNEL_LIST,
    ChannelKeyCreator(types, filter, includingTags, excludingTags, isDeleted, excludeArchived, keyword, sortBy)
) {

    /**
     * A keyword search takes in only what the server matched.
     */
    override fun provideReactorPublisher(): Flowable<AmityChannel> =
        if (!keyword.isNullOrBlank()) Flowable.empty()
        else ChannelRepository().getLatestChannel(
            types, filter, includingTags, excludingTags, isDeleted, excludeArchived, dynamicQueryStreamKeyCreator, nonce
        ).toRx2()

    /**
     * The first page sends only a page size, and no token.
     */
    override fun getFirstPageRequest(pageSize: Int): Single<ChannelQueryDto> = getRequest(QueryOptionsRequestParams(pageSize, null))

    /**
     * Later pages send only the server's token, with no size.
     */
    override fun getFetchByTokenRequest(token: String): Single<ChannelQueryDto> = getRequest(QueryOptionsRequestParams(null, token))

    override fun persistResponse(dto: ChannelQueryDto): Completable = ChannelQueryPersister().persist(dto).toRx2()

    /**
     * A null paging block leaves both cursors null. The ids keep this page's server order, and the
     * token is keyed by the same key creator the reader uses.
     */
    override fun convertResponseToQueryToken(dto: ChannelQueryDto): DynamicQueryStreamQueryToken =
        DynamicQueryStreamQueryToken(
            dynamicQueryStreamKeyCreator,
            dto.paging?.next,
            dto.paging?.previous,
            dto.channelDtoList.map { it.channelId }
        )

    /**
     * Types, filter and sort go out as their api keys. Types keep the set's iteration order here,
     * while toMap sorts them.
     */
    private fun getRequest(options: QueryOptionsRequestParams): Single<ChannelQueryDto> =
        ChannelRemoteDataStore().queryChannels(
            types = types.map { it.apiKey },
            filter = filter.apiKey,
            includingTags = includingTags.get(),
            excludingTags = excludingTags.get(),
            isDeleted = isDeleted,
            excludeArchived = excludeArchived,
            sortBy = sortBy.apiKey,
            keyword = keyword,
            options = options
        ).toRx2()
}
