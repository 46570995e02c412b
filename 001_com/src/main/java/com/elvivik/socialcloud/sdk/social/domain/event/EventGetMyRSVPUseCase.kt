package com.elvivik.socialcloud.sdk.social.domain.event

import com.elvivik.socialcloud.sdk.model.social.event.AmityEventRSVP
import com.elvivik.socialcloud.sdk.social.data.event.EventRSVPRepository
import io.reactivex.rxjava3.core.Single

/**
 * The current user's RSVP to one event; fails when there is none.
 */
class EventGetMyRSVPUseCase {
    fun getMyRSVP(eventId: String): Single<AmityEventRSVP> = EventRSVPRepository().getMyRSVP(eventId)
}
