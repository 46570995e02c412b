package com.syvavia.ekosdk.internal.util

import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.subjects.PublishSubject

class RxAmity {

  companion object {

    /**
     * Merges a flowable with a completable by subscribing to both directly and relaying
     * their events through a subject, instead of using mergeWith.
     *
     * Items of the flowable are forwarded to the subject, errors of either publisher are
     * forwarded to the subject, and disposing the returned flowable disposes both
     * subscriptions. Completion of the completable does not complete the result.
     */
    fun <T : Any> safeMergeFlowableWithCompletable(
        flowablePublisher: Flowable<T>,
        completablePublisher: Completable
    ): Flowable<T> {

      // Both sources are subscribed below, before anyone subscribes to the result, so items
      // emitted earlier are dropped by this subject.
      val subject = PublishSubject.create<T>()

      val completableDisposable =
          completablePublisher
              .doOnError { subject.onError(it) }
              .subscribe({}, {})

      val flowableDisposable =
          flowablePublisher
              .doOnNext { subject.onNext(it) }
              .doOnError { subject.onError(it) }
              .subscribe({}, {})

      // Completion of the flowable is not relayed either, so the result ends only on error or
      // disposal. LATEST keeps just the newest item when the subscriber lags.
      return subject
          .doOnDispose {
            completableDisposable.dispose()
            flowableDisposable.dispose()
          }
          .toFlowable(BackpressureStrategy.LATEST)
    }
  }
}
