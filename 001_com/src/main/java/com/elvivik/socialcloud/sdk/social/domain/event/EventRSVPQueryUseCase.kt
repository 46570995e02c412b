/*
 * Pages the RSVPs of one event as PagingData, straight from EventRSVPRepository.
 */
package com.elvivik.socialcloud.sdk.social.domain.event

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventRSVP
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventRSVPStatus
import com.elvivik.socialcloud.sdk.social.data.event.EventRSVPRepository
import io.reactivex.rxjava3.core.Flowable

class EventRSVPQueryUseCase {
    /**
     * status narrows the list to one RSVP status. A null status is passed on to the repository as
     * is.
     */
    fun execute(eventId: String, status: AmityEventRSVPStatus?): Flowable<PagingData<AmityEventRSVP>> =
        EventRSVPRepository().getRSVPPagingData(eventId, status)
}
