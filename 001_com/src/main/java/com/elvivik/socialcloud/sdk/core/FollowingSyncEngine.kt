/*
 * Keeps the current user's followings in a lock-guarded ordered map that a time-limited fetch
 * fills and that follow events keep patching. Callers subscribe to ensureFetched before reading
 * getFollowings. The first subscription starts one shared, cached fetch, and its success swaps in
 * the new map and replays changes seen in the meantime. A generation counter ties each fetch to
 * the session it started in, so destroy can clear everything and leave late responses without
 * effect. All mutable fields are read and written only inside synchronized(lock).
 */
package com.elvivik.socialcloud.sdk.core

import com.elvivik.socialcloud.sdk.api.core.AmityCoreClient
import com.elvivik.socialcloud.sdk.core.data.follow.FollowRemoteDataStore
import com.elvivik.socialcloud.sdk.core.session.component.SessionComponent
import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionLifeCycleEventBus
import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionStateEventBus
import com.elvivik.socialcloud.sdk.core.session.model.SessionState
import com.elvivik.socialcloud.sdk.log.AmityLog
import com.elvivik.socialcloud.sdk.model.core.follow.AmityFollowStatus
import com.elvivik.socialcloud.sdk.model.core.follow.AmityFollowingUserStatus
import com.syvavia.ekosdk.internal.api.dto.EkoFollowDto
import com.syvavia.ekosdk.internal.api.dto.EkoFollowingIdsDto
import com.syvavia.ekosdk.internal.data.model.EkoAccount
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Maintains an in-memory snapshot of the current user's followings as
 * [AmityFollowingUserStatus] entries and keeps it consistent with observed follow mutations,
 * so the whole list isn't re-fetched for every query.
 *
 * The snapshot is loaded via [fetchFollowingIds] (ACCEPTED and PENDING entries are kept) and then
 * updated from observed mutations. Once [TTL_MS] has elapsed since [lastFetchedAt], the next
 * [ensureFetched] re-fetches it and replaces the in-memory state wholesale.
 *
 * Only mutations made by the current user are tracked; other users' edges are ignored.
 */
class FollowingSyncEngine(
    sessionLifeCycleEventBus: SessionLifeCycleEventBus,
    sessionStateEventBus: SessionStateEventBus,
    private val fetchFollowingIds: () -> Single<EkoFollowingIdsDto> = {
        FollowRemoteDataStore().getMyFollowingIds()
    },
    private val currentUserId: () -> String? = { runCatching { AmityCoreClient.getUserId() }.getOrNull() },
    private val now: () -> Long = { System.currentTimeMillis() },
) : SessionComponent(sessionLifeCycleEventBus, sessionStateEventBus) {

    // Guards followings, lastFetchedAt, inFlight, generation and changesDuringFetch across the io
    // thread and event callers.
    private val lock = Any()

    // Insertion-ordered map of the current user's ACCEPTED/PENDING followings: targetUserId to status.
    private var followings = LinkedHashMap<String, AmityFollowStatus>()
    // Zero means there is no snapshot yet; replace sets it to now() and destroy resets it.
    private var lastFetchedAt: Long = 0L
    // The shared, cached Completable of the running fetch; doFinally clears it only when the
    // generation still matches.
    private var inFlight: Completable? = null

    // Bumped on destroy() so a fetch started in an earlier session can't write into a new one.
    private var generation = 0L

    // Follow changes observed while a fetch is in flight, replayed in order onto the freshly
    // replaced snapshot (the fetch result may not contain them). Null when no fetch is running.
    private var changesDuringFetch: MutableList<Pair<String, AmityFollowStatus>>? = null

    /**
     * Returns a [Completable] that loads the followings snapshot when there is no snapshot yet or
     * the current one is older than [TTL_MS]; completes immediately otherwise. Failures are logged
     * and propagated. Concurrent subscriptions share one in-flight request.
     */
    fun ensureFetched(): Completable {
        // defer checks expiry at subscription time, so a Completable that is kept and subscribed
        // again later checks the cache afresh.
        return Completable.defer {
            synchronized(lock) {
                if (isCacheExpired().not()) return@defer Completable.complete()
                // Because the fetch is cache()d, every subscriber during it gets the same outcome,
                // errors included. A failed fetch leaves lastFetchedAt untouched and clears
                // inFlight, so the next call retries.
                inFlight ?: startFetch().also { inFlight = it }
            }
        }.subscribeOn(Schedulers.io())
    }

    /**
     * The current user's followings as [AmityFollowingUserStatus] entries, a copy safe to
     * hand to callers. Empty until the content has been fetched, or after [destroy].
     */
    fun getFollowings(): List<AmityFollowingUserStatus> {
        synchronized(lock) {
            return followings.map { (targetId, status) ->
                AmityFollowingUserStatus(targetId, status)
            }
        }
    }

    /**
     * Applies an observed follow mutation: upserts `to` (or removes it, when not ACCEPTED/PENDING).
     * Only the current user's own mutations are tracked - other users' edges are ignored.
     */
    fun onFollowChanged(follow: EkoFollowDto) {
        // An event with a missing from or to is dropped without touching the snapshot.
        val from = follow.from ?: return
        val to = follow.to ?: return
        onFollowChanged(from = from, to = to, status = AmityFollowStatus.enumOf(follow.status))
    }

    fun onFollowChanged(from: String, to: String, status: AmityFollowStatus) {
        // When currentUserId() yields null, no non-null from can match, so every event is ignored.
        if (from != currentUserId()) return

        synchronized(lock) {
            apply(to, status)
            // When a fetch is in flight, remember the change so it can be replayed onto the
            // freshly replaced snapshot.
            changesDuringFetch?.add(to to status)
        }
    }

    // Example: fetched at 1,000,000 ms, a check at 1,300,000 gives exactly 300,000, which is not
    // greater than TTL_MS, so the cache is not expired; at 1,300,001 it is.
    private fun isCacheExpired(): Boolean = lastFetchedAt == 0L || now() - lastFetchedAt > TTL_MS

    private fun startFetch(): Completable {
        // Captured before the request so that replace and doFinally can tell whether destroy ran
        // meanwhile.
        val fetchGeneration = generation
        // New fetch cycle: changes observed during it are collected here to replay onto the
        // replaced snapshot in replace().
        changesDuringFetch = mutableListOf()
        AmityLog.d(TAG, "Cache expired or empty, fetching following ids from server")
        return fetchFollowingIds()
            .doOnSuccess { replace(it, fetchGeneration) }
            .ignoreElement()
            .doOnError { error ->
                AmityLog.e(TAG, "Failed to fetch following ids: ${error.message}")
            }
            .doFinally {
                // After a destroy, a newer fetch may own inFlight and changesDuringFetch, so a
                // stale fetch must not clear them.
                synchronized(lock) {
                    if (generation == fetchGeneration) {
                        inFlight = null
                        changesDuringFetch = null
                    }
                }
            }
            .cache()
    }

    private fun replace(dto: EkoFollowingIdsDto, fetchGeneration: Long) {
        synchronized(lock) {
            // A response from an earlier session is discarded, and lastFetchedAt stays as destroy
            // left it.
            if (generation != fetchGeneration) return@synchronized
            val answer = LinkedHashMap<String, AmityFollowStatus>()
            // Server order is kept. Entries without userId are skipped, and a repeated userId
            // overwrites the status but keeps its first position.
            dto.follows.orEmpty().forEach { follow ->
                val targetUserId = follow.userId ?: return@forEach
                val followStatus = AmityFollowStatus.enumOf(follow.status)
                if (isFollowing(followStatus)) {
                    answer[targetUserId] = followStatus
                }
            }
            followings = answer
            // Changes seen during the request must not be rolled back to the response's older
            // view, so they are replayed onto the new snapshot with the same apply() rules.
            changesDuringFetch?.forEach { (targetUserId, followStatus) ->
                apply(targetUserId, followStatus)
            }
            // Stamped after the replay, so the TTL counts from when the response is handled, not
            // from when the request started.
            lastFetchedAt = now()
        }
    }

    // Removes `targetUserId`, then re-inserts it at the front under the new status when it's a
    // following (ACCEPTED or PENDING). Shared by the live change path and the post-fetch replay.
    private fun apply(targetUserId: String, status: AmityFollowStatus) {
        // Removing first lets a still-following target move to the front; for any other status
        // this removal is the whole effect.
        followings.remove(targetUserId)
        if (isFollowing(status)) {
            // Most recent followings first.
            followings = LinkedHashMap<String, AmityFollowStatus>(followings.size + 1).apply {
                put(targetUserId, status)
                putAll(followings)
            }
        }
    }

    // Accepted and pending both count as following; anything else does not.
    private fun isFollowing(status: AmityFollowStatus): Boolean =
        status == AmityFollowStatus.ACCEPTED || status == AmityFollowStatus.PENDING

    override fun onSessionStateChange(sessionState: SessionState) {}

    // Nothing is loaded on login; the snapshot is filled lazily by ensureFetched.
    override fun establish(account: EkoAccount) = Unit

    override fun destroy() {
        synchronized(lock) {
            // The bump turns an in-flight fetch's replace and doFinally into no-ops, though its
            // subscribers still get its result.
            generation++
            followings = LinkedHashMap()
            // Resetting to zero makes the next ensureFetched fetch again.
            lastFetchedAt = 0L
            inFlight = null
            changesDuringFetch = null
        }
        AmityLog.d(TAG, "Session destroyed, following list cleared")
    }

    override fun handleTokenExpire() {}

    companion object {
        private const val TAG = "FollowingSyncEngine"

        // How long a fetched snapshot is used before the next ensureFetched() re-fetches it.
        const val TTL_MS = 5L * 60L * 1000L
    }
}
