/*
 * Pages events directly from the remote store through the Paging 3 RxJava 3 API, without
 * persisting the responses. Each load passes the filters, the requested load size as the limit and
 * the page key as the server token. The response is then mapped to a page whose previous and next
 * keys are the server's paging cursors.
 */
package com.elvivik.socialcloud.sdk.social.data.event.paging

import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.rxjava3.RxPagingSource
import com.elvivik.socialcloud.sdk.api.social.event.query.AmityEventOrderOption
import com.elvivik.socialcloud.sdk.api.social.event.query.AmityEventSortOption
import com.elvivik.socialcloud.sdk.entity.social.event.EventEntity
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventOriginType
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventStatus
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventType
import com.elvivik.socialcloud.sdk.social.data.event.EventRemoteDataStore
import com.syvavia.ekosdk.internal.api.dto.EventListDto
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers

class EventQueryPagingSource(
    private val originType: AmityEventOriginType?,
    private val originId: String?,
    private val userId: String?,
    private val status: AmityEventStatus?,
    private val type: AmityEventType?,
    private val onlyAttendee: Boolean?,
    private val excludeOwnEvents: Boolean?,
    private val sortBy: AmityEventSortOption = AmityEventSortOption.START_TIME,
    private val orderBy: AmityEventOrderOption = AmityEventOrderOption.ASCENDING,
) : RxPagingSource<String, EventEntity>() {
    /**
     * On the initial load params.key is null, so no token is sent and the server returns its first
     * page. Any upstream error becomes LoadResult.Error instead of failing the Single. The request
     * is subscribed on the IO scheduler.
     */
    override fun loadSingle(params: LoadParams<String>): Single<LoadResult<String, EventEntity>> {
        return EventRemoteDataStore()
            .queryEvents(
                originType = originType,
                originId = originId,
                userId = userId,
                status = status,
                type = type,
                onlyAttendee = onlyAttendee,
                excludeOwnEvents = excludeOwnEvents,
                sortBy = sortBy,
                orderBy = orderBy,
                limit = params.loadSize,
                token = params.key
            )
            .flatMap(loadSingleMapper)
            .onErrorReturn { error -> LoadResult.Error(error) }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Returning null makes a refresh restart from a null key, which means the first page, rather
     * than from near the last viewed position.
     */
    override fun getRefreshKey(state: PagingState<String, EventEntity>): String? {
        return null
    }

    private companion object {
        val loadSingleMapper = Function<EventListDto, Single<PagingSource.LoadResult<String, EventEntity>>> { dto ->
            Single.just(
                PagingSource.LoadResult.Page(
                    data = emptyList(),
                    prevKey = dto.paging?.previous,
                    nextKey = dto.paging?.next
                )
            )
        }
    }

}
