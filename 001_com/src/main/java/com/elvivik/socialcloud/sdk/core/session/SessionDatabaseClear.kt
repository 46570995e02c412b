package com.elvivik.socialcloud.sdk.core.session

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * Marks the time while the user database is being wiped at the end of a session.
 */
object SessionDatabaseClear {

    private val running = BehaviorSubject.createDefault(0)

    @Synchronized
    fun begin() {
        running.onNext(running.value!! + 1)
    }

    @Synchronized
    fun end() {
        running.onNext(maxOf(0, running.value!! - 1))
    }

    fun isClearing(): Boolean = running.value!! > 0

    /** Completes once no wipe is running. */
    fun awaitEnd(): Completable = running.filter { it == 0 }.firstOrError().ignoreElement()
}
