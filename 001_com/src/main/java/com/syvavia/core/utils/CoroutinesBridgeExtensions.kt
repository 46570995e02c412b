/*
 * Turns RxJava 3 and RxJava 2 Completable and Single values into suspend calls. Each one blocks a
 * thread of the given dispatcher until the source finishes, so the calling coroutine suspends
 * instead of blocking its own thread.
 */
package com.syvavia.core.utils

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Completable.toSuspend(dispatcher: CoroutineDispatcher = Dispatchers.IO) {
    return withContext(dispatcher) {
        // blockingAwait rethrows the Completable's error, so a failed source surfaces as an
        // exception from the suspend call.
        blockingAwait()
    }
}

@Deprecated("Rx2 will be obsoleted soon, please upgrade to Rx3 instead")
suspend fun io.reactivex.Completable.toSuspend(dispatcher: CoroutineDispatcher = Dispatchers.IO) {
    return withContext(dispatcher) {
        blockingAwait()
    }
}

suspend fun <T : Any> Single<T>.toSuspend(dispatcher: CoroutineDispatcher = Dispatchers.IO): T {
    return withContext(dispatcher) {
        // blockingGet returns the success value or throws the error, and it holds a dispatcher
        // thread until then, which suits the default Dispatchers.IO pool.
        blockingGet()
    }
}

@Deprecated("Rx2 will be obsoleted soon, please upgrade to Rx3 instead")
suspend fun <T> io.reactivex.Single<T>.toSuspend(dispatcher: CoroutineDispatcher = Dispatchers.IO): T {
    return withContext(dispatcher) {
        blockingGet()
    }
}
