/*
 * Broadcasts app-wide events to any number of subscribers through a hot subject, so a subscriber
 * only receives events published after it subscribes. Publishing a manual logout has side effects
 * first: the core client is marked as logging out and cached comment counts are cleared, all
 * before observers hear of it.
 */
package com.elvivik.socialcloud.sdk.core.session.eventbus

import com.elvivik.socialcloud.sdk.core.CoreClient
import com.elvivik.socialcloud.sdk.core.LogoutProcessState
import com.elvivik.socialcloud.sdk.core.session.model.AppEvent
import com.elvivik.socialcloud.sdk.social.data.post.engine.PostCommentCountEngine
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject

class AppEventBus {
    private val eventPublisher: PublishSubject<AppEvent> = PublishSubject.create()

    /**
     * BUFFER keeps every event for slow consumers instead of dropping any, while
     * distinctUntilChanged hands each subscriber a run of equal events only once.
     */
    fun observe(): Flowable<AppEvent> =
        eventPublisher.toFlowable(BackpressureStrategy.BUFFER).distinctUntilChanged()
            .subscribeOn(Schedulers.io())

    /**
     * The logout work runs before onNext, so observers reacting to ManualLogout already find
     * LOGGING_OUT set and the comment counts empty.
     */
    fun publish(appEvent: AppEvent) {
        if (appEvent == AppEvent.ManualLogout) {
            CoreClient.setLogoutProcessState(LogoutProcessState.LOGGING_OUT)

            // Clear all in-memory comment counts on manual logout.
            PostCommentCountEngine.clear()
        }
        eventPublisher.onNext(appEvent)
    }
}
