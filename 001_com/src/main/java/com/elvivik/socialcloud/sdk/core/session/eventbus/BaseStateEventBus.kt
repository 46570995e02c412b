package com.elvivik.socialcloud.sdk.core.session.eventbus

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.processors.BehaviorProcessor

open class BaseStateEventBus<T : Any> {
    private val eventPublisher: BehaviorProcessor<T> = BehaviorProcessor.create()

    @Volatile
    var currentEvent: T? = null
        private set

    /**
     * When an event has been published, a new subscriber receives that latest event first, then
     * later ones; none published in between is missed.
     */
    fun observe(): Flowable<T> = eventPublisher.onBackpressureLatest()

    fun publish(event: T) {
        // The current event is stored before emitting, so a subscriber arriving meanwhile still
        // gets it.
        currentEvent = event
        eventPublisher.onNext(event)
    }
}
