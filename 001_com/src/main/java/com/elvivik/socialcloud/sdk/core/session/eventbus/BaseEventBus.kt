package com.elvivik.socialcloud.sdk.core.session.eventbus

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.processors.PublishProcessor

/**
 * Unlike BaseStateEventBus, nothing is kept: a subscriber receives only the events published after
 * it subscribed.
 */
open class BaseEventBus<T : Any> {
    private val eventPublisher: PublishProcessor<T> = PublishProcessor.create()

    fun observe(): Flowable<T> = eventPublisher.onBackpressureBuffer()

    fun publish(event: T) {
        eventPublisher.onNext(event)
    }
}
