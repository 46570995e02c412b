/*
 * Loads a stream session by id, copies an optional watch duration and end time onto it, and hands
 * it to the repository's update call, all subscribed on the io scheduler.
 */
package com.syvavia.ekosdk.internal.usecase.stream

import com.syvavia.ekosdk.internal.repository.stream.StreamSessionRepository

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers

import org.joda.time.DateTime

internal class UpdateStreamSessionUseCase {

    /**
     * A null argument leaves its field unchanged; the Completable finishes after the first session
     * is read, or errors if the repository emits none.
     */
    fun execute(sessionId: String, duration: Long?, endedAt: DateTime?): Completable {
        return updateSession(sessionId, duration, endedAt)
            .subscribeOn(Schedulers.io())
    }

    private fun updateSession(
        sessionId: String,
        duration: Long?,
        endedAt: DateTime?
    ): Completable {
       return StreamSessionRepository()
            .getById(sessionId)
            .firstOrError()
            .map { session->
                duration?.let {
                    session.watchSeconds = it
                }
                endedAt?.let {
                    session.endTime = it
                }
                return@map  StreamSessionRepository().updateStreamSession(session)
            }
            .ignoreElement()
    }
}
