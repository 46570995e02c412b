/*
 * Serves streams to callers in two ways. A single stream is fetched from the server, stored by
 * StreamQueryPersister, and then watched in the stream table. Paged stream lists pair a
 * StreamMediator for network pages with streamPagingDao().queryStreamList for stored rows, passing
 * the same statuses to both. Both paths turn stored entities into AmityStream through one mapper.
 */
package com.elvivik.socialcloud.sdk.video.data.stream

import androidx.paging.PagingConfig
import androidx.paging.PagingData
import co.amity.rxbridge.toRx3
import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.model.video.stream.AmityStream
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.entity.EkoStreamEntity
import com.syvavia.ekosdk.internal.mapper.EkoStreamMapper
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagerCreator
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

internal class StreamRepository {

    /**
     * Each entity first gets its related stored data attached by StreamRepositoryHelper and is
     * then converted by EkoStreamMapper. New helper and mapper objects are made for every entity.
     */
    private val mapper = object : ModelMapper<EkoStreamEntity, AmityStream>() {
        override fun map(entity: EkoStreamEntity): AmityStream =
            EkoStreamMapper().map(StreamRepositoryHelper().attachDataToEntity(entity))
    }

    /**
     * Fetches the stream, then emits it as stored, again after each change.
     */
    fun getStream(streamId: String): Flowable<AmityStream> =
        StreamRemoteDataStore().getStreamList(streamId)
            .flatMapCompletable { StreamQueryPersister().persist(it) }
            .andThen(UserDatabase.get().streamDao().getById(streamId))
            .map(mapper::map)
            .subscribeOn(Schedulers.io())

    /**
     * The streams in any of [statuses], page by page.
     */
    fun getStreams(statuses: List<String>): Flowable<PagingData<AmityStream>> =
        DynamicQueryStreamPagerCreator(
            pagingConfig = PagingConfig(pageSize = DEFAULT_PAGE_SIZE, enablePlaceholders = false),
            mediator = StreamMediator(statuses),
            localSource = { UserDatabase.get().streamPagingDao().queryStreamList(statuses) },
            mapper = mapper,
        ).create().toRx3()

    private companion object {
        // Page size for the stream pager. With placeholders off, the list only grows as pages are
        // loaded.
        const val DEFAULT_PAGE_SIZE = 20
    }
}
