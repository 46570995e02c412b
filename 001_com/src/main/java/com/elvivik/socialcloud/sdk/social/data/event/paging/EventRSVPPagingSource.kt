/*
 * Loads RSVP pages from the server and stores each one through EventRSVPRepository. It then hands
 * the composed models to Paging.
 */
package com.elvivik.socialcloud.sdk.social.data.event.paging

import androidx.paging.PagingState
import androidx.paging.rxjava3.RxPagingSource
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventRSVP
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventRSVPStatus
import com.elvivik.socialcloud.sdk.social.data.event.EventRSVPRepository
import com.elvivik.socialcloud.sdk.social.data.event.EventRemoteDataStore
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Pages forward through the RSVPs of one event; a null next cursor ends the list.
 */
internal class EventRSVPPagingSource(
    private val eventId: String,
    private val status: AmityEventRSVPStatus?
) : RxPagingSource<String, AmityEventRSVP>() {

    /**
     * Returning no refresh key makes a refresh start again from the first page.
     */
    override fun getRefreshKey(state: PagingState<String, AmityEventRSVP>): String? = null

    /**
     * The key is the server cursor, null on the first load, and loadSize becomes the limit.
     * prevKey is always null, so pages only append. Any failure, whether remote or while
     * persisting, is returned as LoadResult.Error instead of an error signal. All of the work is
     * subscribed on the io scheduler.
     */
    override fun loadSingle(params: LoadParams<String>): Single<LoadResult<String, AmityEventRSVP>> =
        EventRemoteDataStore().queryRSVPs(eventId, status, params.loadSize, params.key)
            .flatMap { dto ->
                EventRSVPRepository().persistAndCompose(dto)
                    .map<LoadResult<String, AmityEventRSVP>> { LoadResult.Page(it, null, dto.paging?.next) }
            }
            .onErrorReturn { LoadResult.Error(it) }
            .subscribeOn(Schedulers.io())
}
