package com.elvivik.socialcloud.sdk.core.session.eventbus

import com.elvivik.socialcloud.sdk.core.session.model.SessionLifeCycle
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.processors.FlowableProcessor
import io.reactivex.rxjava3.processors.PublishProcessor

/**
 * Carries the session's life-cycle steps to the session components, in order, on the publishing thread.
 */
class SessionLifeCycleEventBus {

    private val eventPublisher: FlowableProcessor<SessionLifeCycle> =
        PublishProcessor.create<SessionLifeCycle>().toSerialized()

    fun observe(): Flowable<SessionLifeCycle> = eventPublisher.onBackpressureBuffer()

    fun publish(event: SessionLifeCycle) {
        eventPublisher.onNext(event)
    }
}
