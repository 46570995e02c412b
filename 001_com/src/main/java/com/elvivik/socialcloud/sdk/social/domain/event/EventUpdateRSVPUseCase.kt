/*
 * Changes an existing RSVP's status by handing the call straight to EventRSVPRepository.
 */
package com.elvivik.socialcloud.sdk.social.domain.event

import com.elvivik.socialcloud.sdk.model.social.event.AmityEventRSVP
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventRSVPStatus
import com.elvivik.socialcloud.sdk.social.data.event.EventRSVPRepository
import io.reactivex.rxjava3.core.Single

class EventUpdateRSVPUseCase {
    /**
     * Emits the updated RSVP the repository returns, and errors pass through unchanged.
     */
    fun updateRSVP(eventId: String, status: AmityEventRSVPStatus): Single<AmityEventRSVP> =
        EventRSVPRepository().updateRSVP(eventId, status)
}
