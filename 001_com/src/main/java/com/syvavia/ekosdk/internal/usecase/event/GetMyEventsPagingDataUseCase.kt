/*
 * Lists the events the current user answered as PagingData, optionally narrowed by RSVP status.
 */
package com.syvavia.ekosdk.internal.usecase.event

import androidx.paging.PagingData
import androidx.paging.map
import com.elvivik.socialcloud.sdk.model.social.event.AmityEvent
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventRSVPStatus
import com.elvivik.socialcloud.sdk.social.data.event.EventModelMapper
import com.elvivik.socialcloud.sdk.social.data.event.EventRepository
import io.reactivex.rxjava3.core.Flowable

/**
 * The events the current user answered, with [status] if given, as composed models.
 */
class GetMyEventsPagingDataUseCase {
    /**
     * Two passes per page: EventModelMapper turns each repository item into an AmityEvent, then
     * EventMapper composes it; a null status is passed to the repository as is.
     */
    fun execute(status: AmityEventRSVPStatus?): Flowable<PagingData<AmityEvent>> =
        EventRepository().getMyEventsPagingData(status)
            .map { pagingData -> pagingData.map { EventModelMapper().map(it) } }
            .map(EventMapper)
}
