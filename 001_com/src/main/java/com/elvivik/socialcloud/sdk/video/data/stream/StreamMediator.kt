/*
 * Supplies the paging base class with the pieces for one stream query, keyed by its statuses
 * through StreamKeyCreator. The first page is asked for by size and later pages by token, both
 * through StreamRemoteDataStore.queryStreams. Each answer is written through StreamQueryPersister
 * and then turned into a token with the next and previous cursors and the matched ids. The base
 * class uses RxJava 2 types, so every RxJava 3 call is bridged with toRx2.
 */
package com.elvivik.socialcloud.sdk.video.data.stream

import co.amity.rxbridge.toRx2
import com.elvivik.socialcloud.sdk.model.video.stream.AmityStream
import com.syvavia.ekosdk.internal.api.dto.EkoStreamQueryDto
import com.syvavia.ekosdk.internal.data.AmityNonce
import com.syvavia.ekosdk.internal.entity.EkoStreamEntity
import com.syvavia.ekosdk.internal.keycreator.StreamKeyCreator
import com.syvavia.ekosdk.internal.mediator.DynamicQueryStreamMediator
import com.syvavia.ekosdk.internal.token.DynamicQueryStreamQueryToken
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Fetches the pages of a stream query into the stream table; the nonce is the one of
 * AmityStreamPagingDao.queryStreamList.
 */
internal class StreamMediator(private val statuses: List<String>) :
    DynamicQueryStreamMediator<EkoStreamEntity, EkoStreamQueryDto, AmityStream>(AmityNonce.STREAM_LIST, StreamKeyCreator(statuses)) {

    override fun forceRefresh() = true

    /**
     * An empty publisher, so nothing beyond the fetched pages is pushed into this query.
     */
    override fun provideReactorPublisher(): Flowable<AmityStream> = Flowable.empty()

    /**
     * Named arguments leave token null, so only the limit is sent for the first page.
     */
    override fun getFirstPageRequest(pageSize: Int): Single<EkoStreamQueryDto> =
        StreamRemoteDataStore().queryStreams(statuses, limit = pageSize).toRx2()

    /**
     * Here limit stays null, so the server's cursor alone picks the next page.
     */
    override fun getFetchByTokenRequest(token: String): Single<EkoStreamQueryDto> =
        StreamRemoteDataStore().queryStreams(statuses, token = token).toRx2()

    override fun persistResponse(dto: EkoStreamQueryDto): Completable = StreamQueryPersister().persist(dto.result).toRx2()

    /**
     * matchedIds keeps the id of every stream in the answer, in the answer's order.
     */
    override fun convertResponseToQueryToken(dto: EkoStreamQueryDto): DynamicQueryStreamQueryToken =
        DynamicQueryStreamQueryToken(
            keyCreator = dynamicQueryStreamKeyCreator,
            nextToken = dto.token.next,
            prevToken = dto.token.previous,
            matchedIds = dto.result.streams.map { it.streamId },
        )
}
