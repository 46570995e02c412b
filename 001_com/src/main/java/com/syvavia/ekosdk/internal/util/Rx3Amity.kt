/*
 * Merges a Flowable with a Completable by relaying both into a PublishSubject, so an error from
 * either source ends the combined stream.
 */
package com.syvavia.ekosdk.internal.util

import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.subjects.PublishSubject

object Rx3Amity {
    /**
     * The same as {@link Flowable#mergeWith(CompletableSource)} but this method safely merges Flowable with Completable.
     * If any of the Flowable or Completable throws error, the returned Flowable will be terminated as fast as possible.
     *
     * @param flowablePublisher the Flowable whose items are emitted
     * @param completablePublisher the Completable to merge with
     * @return a Flowable that combines both source using merging strategy
     */
    fun <T : Any> safeMergeFlowableWithCompletable(flowablePublisher: Flowable<T>, completablePublisher: Completable): Flowable<T> = Flowable.defer {
        // Both sources are subscribed when the returned Flowable is, so a late subscriber still
        // gets the first items.
        val outputPublisher = PublishSubject.create<T>()
        // Only its error matters; its completion is not forwarded.
        val completableDisposable = completablePublisher
            .doOnError {
                outputPublisher.onError(it)
            }.subscribe({}, {})
        val flowableDisposable = flowablePublisher.doOnNext {
            outputPublisher.onNext(it)
        }
            .doOnError {
                outputPublisher.onError(it)
            }
            .subscribe({}, {})

        // Disposing the result disposes both upstream subscriptions; under backpressure only the
        // latest item is kept.
        outputPublisher
            .doOnDispose {
                completableDisposable.dispose()
                flowableDisposable.dispose()
            }
            .toFlowable(BackpressureStrategy.LATEST)
    }
}
