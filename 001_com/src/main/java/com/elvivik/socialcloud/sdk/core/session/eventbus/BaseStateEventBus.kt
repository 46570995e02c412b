package com.elvivik.socialcloud.sdk.core.session.eventbus

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.processors.PublishProcessor
import io.reactivex.rxjava3.schedulers.Schedulers

open class BaseStateEventBus<T : Any> {
    private val eventPublisher: PublishProcessor<T> = PublishProcessor.create()

    @Volatile
    var currentEvent: T? = null
        private set

    /**
     * When an event has been published, a new subscriber receives that latest event first, then
     * later ones.
     */
    fun observe(): Flowable<T> =
        currentEvent?.let { event ->
            eventPublisher.startWithItem(event)
        } ?: eventPublisher.onBackpressureLatest()
            .subscribeOn(Schedulers.io())

    fun publish(event: T) {
        // The current event is stored before emitting, so a subscriber arriving meanwhile still
        // gets it.
        currentEvent = event
        eventPublisher.onNext(event)
    }
}
