package com.elvivik.socialcloud.sdk.api.social.event

import com.elvivik.socialcloud.sdk.model.social.event.AmityEvent
import com.elvivik.socialcloud.sdk.social.data.event.EventRepository
import com.elvivik.socialcloud.sdk.social.domain.event.EventComposerUseCase
import io.reactivex.rxjava3.core.Flowable

class AmityEventRepository internal constructor() {

    /**
     * The event as a live object with its creator, cover image and target community; an event
     * the server does not know fails the stream.
     */
    fun getEvent(eventId: String): Flowable<AmityEvent> =
        EventRepository().getEvent(eventId).map { EventComposerUseCase().execute(it) }
}
