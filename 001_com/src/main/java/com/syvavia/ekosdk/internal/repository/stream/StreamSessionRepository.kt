package com.syvavia.ekosdk.internal.repository.stream

import com.elvivik.socialcloud.sdk.entity.video.stream.EkoStreamSessionEntity
import com.elvivik.socialcloud.sdk.video.data.stream.StreamRemoteDataStore
import com.elvivik.socialcloud.sdk.video.data.stream.StreamSessionSyncState
import com.syvavia.ekosdk.internal.data.UserDatabase
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import org.joda.time.DateTime
import java.util.UUID

/**
 * The watch sessions of live streams on this device, kept until the back end has them.
 */
internal class StreamSessionRepository {

    private val dao get() = UserDatabase.get().streamSessionDao()

    /**
     * Starts a session with nothing watched yet and emits its new id.
     */
    fun createStreamSession(streamId: String, title: String, startedAt: DateTime, resolution: String): Single<String> =
        Single.fromCallable {
            EkoStreamSessionEntity(UUID.randomUUID().toString(), streamId, title, startedAt, resolution)
                .also { dao.insert(it) }
                .sessionId
        }

    fun getById(sessionId: String): Flowable<EkoStreamSessionEntity> = dao.getById(sessionId)

    /**
     * Saves [session] at once; having changed, it is to be sent again.
     */
    fun updateStreamSession(session: EkoStreamSessionEntity) {
        session.syncState = StreamSessionSyncState.PENDING.key
        dao.update(session)
    }

    /**
     * Sends every pending session that has watched time. A session changed while it is being sent
     * stays pending; on failure the sent ones become pending again.
     */
    fun syncPendingSessions(): Completable =
        Completable.fromAction { dao.updateSyncState(StreamSessionSyncState.PENDING, StreamSessionSyncState.SYNCING) }
            .andThen(dao.getAll(arrayOf(StreamSessionSyncState.SYNCING.key)).firstOrError())
            .flatMapCompletable { sessions ->
                if (sessions.isEmpty()) Completable.complete() else StreamRemoteDataStore().sendSessions(sessions)
            }
            .andThen(Completable.fromAction { dao.updateSyncState(StreamSessionSyncState.SYNCING, StreamSessionSyncState.SYNCED) })
            .doOnError { dao.updateSyncState(StreamSessionSyncState.SYNCING, StreamSessionSyncState.PENDING) }
}
