/*
 * Builds a stream of paged events. It hands every filter and sort setting straight to a new
 * EventRepository, then passes each emitted PagingData through EventMapper. Nothing is validated
 * or defaulted here, so null filters reach the repository unchanged.
 */
package com.syvavia.ekosdk.internal.usecase.event

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.api.social.event.query.AmityEventOrderOption
import com.elvivik.socialcloud.sdk.api.social.event.query.AmityEventSortOption
import com.elvivik.socialcloud.sdk.model.social.event.AmityEvent
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventOriginType
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventStatus
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventType
import com.elvivik.socialcloud.sdk.social.data.event.EventRepository
import io.reactivex.rxjava3.core.Flowable

class GetEventPagingDataUseCase {

    fun execute(
        originType: AmityEventOriginType?,
        originId: String?,
        userId: String?,
        status: AmityEventStatus?,
        type: AmityEventType?,
        onlyAttendee: Boolean?,
        excludeOwnEvents: Boolean?,
        sortBy: AmityEventSortOption,
        orderBy: AmityEventOrderOption
    ): Flowable<PagingData<AmityEvent>> {
        // The arguments go to the repository in the same order that execute declares them, so keep
        // both lists in step when adding a filter.
        return EventRepository().getEventPagingData(
            originType,
            originId,
            userId,
            status,
            type,
            onlyAttendee,
            excludeOwnEvents,
            sortBy,
            orderBy
        )
            .map(EventMapper)
    }
}
