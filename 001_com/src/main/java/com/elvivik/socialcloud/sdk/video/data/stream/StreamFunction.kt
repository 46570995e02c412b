package com.elvivik.socialcloud.sdk.video.data.stream

import com.elvivik.socialcloud.sdk.log.AmityLog
import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.streamapi.PartialStreamData
import com.elvivik.socialcloud.sdk.streamapi.StreamFunctionInterface
import com.elvivik.socialcloud.sdk.video.model.AmityBroadcastResolution
import com.syvavia.ekosdk.internal.repository.stream.StreamSessionRepository
import com.syvavia.ekosdk.internal.usecase.stream.UpdateStreamSessionUseCase
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import org.joda.time.DateTime

/**
 * What the stream player and broadcaster modules need of the SDK: stream data, the watch sessions
 * that count viewing time, and creating and ending broadcasts.
 */
class StreamFunction : StreamFunctionInterface {

    override fun createStreamSession(streamId: String, title: String, startedAt: DateTime, resolution: String): Single<String> =
        StreamSessionRepository().createStreamSession(streamId, title, startedAt, resolution)
            .subscribeOn(Schedulers.io())

    override fun updateStreamSession(sessionId: String, duration: Long?, endedAt: DateTime?): Completable =
        UpdateStreamSessionUseCase().execute(sessionId, duration, endedAt)

    override fun getStreamData(streamId: String): Single<PartialStreamData> = StreamRemoteDataStore().getStream(streamId)

    /**
     * Sends the pending watch sessions in the background; a failure leaves them for the next call.
     */
    override fun syncPendingSession() {
        StreamSessionRepository().syncPendingSessions()
            .subscribeOn(Schedulers.io())
            .subscribe({}, { AmityLog.tag(TAG).e(it, "stream session sync failed") })
    }

    /**
     * Emits the new stream's id and the url to broadcast to.
     */
    override fun createVideoStreaming(
        title: String,
        description: String,
        resolution: AmityBroadcastResolution,
        thumbnailFileId: String?,
    ): Single<Pair<String, String>> =
        StreamRemoteDataStore().createStream(title, description, resolution.readableName, thumbnailFileId)
            .map { stream ->
                val url = stream.broadcastingUrl
                    ?: throw AmityException.create("The new stream has no broadcasting url", null, AmityError.MALFORMED_DATA)
                Pair(stream.streamId, url)
            }

    override fun disposeVideoStreaming(streamId: String): Completable = StreamRemoteDataStore().disposeStream(streamId)

    private companion object {
        const val TAG = "StreamFunction"
    }
}
