/*
 * Pages the current user's events, optionally filtered by RSVP status, with the server's cursor
 * strings as page keys. Each load fetches a page, persists the whole dto through
 * EventQueryPersister and maps its events to EventEntity. It emits the Page only after the persist
 * completes. Any error along the way becomes LoadResult.Error rather than failing the Flowable,
 * and the work runs on the io scheduler.
 */
package com.elvivik.socialcloud.sdk.social.data.event.paging

import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.rxjava3.RxPagingSource
import com.elvivik.socialcloud.sdk.entity.social.event.EventEntity
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventRSVPStatus
import com.elvivik.socialcloud.sdk.social.data.event.EventEntityMapper
import com.elvivik.socialcloud.sdk.social.data.event.EventQueryPersister
import com.elvivik.socialcloud.sdk.social.data.event.EventRemoteDataStore
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

class MyEventsPagingSource(
    private val status: AmityEventRSVPStatus?
) : RxPagingSource<String, EventEntity>() {
    /**
     * Returning null makes every refresh start again from the first page.
     */
    override fun getRefreshKey(state: PagingState<String, EventEntity>): String? = null

    /**
     * params.key is null on the first load, so no cursor is sent then.
     */
    override fun loadSingle(params: LoadParams<String>): Single<LoadResult<String, EventEntity>> {
        return EventRemoteDataStore()
            .getMyEvents(status, params.loadSize, params.key)
            .flatMap { dto ->
                val completable = EventQueryPersister().persist(dto)
                // Each event is mapped on its own, and an event for which the mapper yields
                // nothing is dropped, so a page can hold fewer items than loadSize.
                val entities =
                    dto.events?.mapNotNull { eventDto ->
                        EventEntityMapper().map(listOf(eventDto)).firstOrNull()
                    } ?: emptyList()
                // A null next cursor ends paging, and prevKey is always null, so pages are only
                // appended.
                val nextKey = dto.paging?.next
                completable.andThen(
                    Single.just<LoadResult<String, EventEntity>>(
                        LoadResult.Page(
                            data = entities,
                            prevKey = null,
                            nextKey = nextKey
                        )
                    )
                )
            }
            .onErrorReturn { throwable -> LoadResult.Error(throwable) }
            .subscribeOn(Schedulers.io())
    }
}
