/*
 * Merges a Flowable with a Completable by relaying both to the subscriber, so an error from either
 * source ends the combined stream.
 */
package com.syvavia.ekosdk.internal.util

import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable

object Rx3Amity {
    /**
     * The same as {@link Flowable#mergeWith(CompletableSource)} but this method safely merges Flowable with Completable.
     * If any of the Flowable or Completable throws error, the returned Flowable will be terminated as fast as possible.
     *
     * @param flowablePublisher the Flowable whose items are emitted
     * @param completablePublisher the Completable to merge with
     * @return a Flowable that combines both source using merging strategy
     */
    fun <T : Any> safeMergeFlowableWithCompletable(flowablePublisher: Flowable<T>, completablePublisher: Completable): Flowable<T> =
        Flowable.create({ output ->
            // Both sources start once the result has its subscriber, so none of their items is lost.
            val relay = output.serialize()
            // Only its error matters; its completion is not forwarded.
            val completableDisposable = completablePublisher.subscribe({}, { relay.tryOnError(it) })
            val flowableDisposable = flowablePublisher.subscribe({ relay.onNext(it) }, { relay.tryOnError(it) })
            // Disposing the result disposes both upstream subscriptions.
            relay.setCancellable {
                completableDisposable.dispose()
                flowableDisposable.dispose()
            }
        }, BackpressureStrategy.LATEST) // under backpressure only the latest item is kept
}
