/*
 * Declares stream operations as RxJava types: creating and updating stream sessions, reading
 * stream data, syncing pending sessions, and creating or disposing video streams. Only
 * syncPendingSession returns nothing to observe.
 */
package com.elvivik.socialcloud.sdk.streamapi

import com.elvivik.socialcloud.sdk.video.model.AmityBroadcastResolution
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import org.joda.time.DateTime

interface StreamFunctionInterface {
    fun createStreamSession(streamId: String, title: String, startedAt: DateTime, resolution: String): Single<String>

    /**
     * duration and endedAt are nullable, so either may be passed as null.
     */
    fun updateStreamSession(sessionId: String, duration: Long?, endedAt: DateTime?): Completable

    fun getStreamData(streamId: String): Single<PartialStreamData>

    fun syncPendingSession()

    /**
     * Takes the resolution enum, unlike createStreamSession's plain string; thumbnailFileId
     * defaults to null.
     */
    fun createVideoStreaming(
        title: String,
        description: String,
        resolution: AmityBroadcastResolution,
        thumbnailFileId: String? = null,
    ): Single<Pair<String, String>>

    fun disposeVideoStreaming(streamId: String): Completable
}
