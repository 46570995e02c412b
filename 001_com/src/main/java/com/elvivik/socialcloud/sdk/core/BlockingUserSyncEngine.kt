/*
 * Throttles and shares the download of the users blocking the current user. ensureFetched checks
 * the freshness stamp under one lock, then either completes at once, joins the running fetch or
 * starts one. startFetch walks every page through fetchPages, and replace then rewrites the stored
 * block rows in one transaction and stamps the time. destroy bumps a generation counter that each
 * fetch captures when it starts, so a fetch still running from before neither writes nor clears
 * the shared fetch.
 */
package com.elvivik.socialcloud.sdk.core

import com.elvivik.socialcloud.sdk.core.data.follow.FollowRemoteDataStore
import com.elvivik.socialcloud.sdk.core.domain.session.ActiveUserIdGetUseCase
import com.elvivik.socialcloud.sdk.core.session.component.SessionComponent
import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionLifeCycleEventBus
import com.elvivik.socialcloud.sdk.core.session.eventbus.SessionStateEventBus
import com.elvivik.socialcloud.sdk.core.session.model.SessionState
import com.elvivik.socialcloud.sdk.log.AmityLog
import com.syvavia.ekosdk.internal.api.dto.EkoFollowQueryDto
import com.syvavia.ekosdk.internal.api.mapper.EkoFollowQueryMapper
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.model.EkoAccount
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Keeps the stored list of the users who block the current user: [ensureFetched] loads all of them
 * when there is no list yet or it is older than [TTL_MS], replacing the block rows stored before.
 * Concurrent callers share one fetch; a fetch started before [destroy] stores nothing.
 */
class BlockingUserSyncEngine(
    sessionLifeCycleEventBus: SessionLifeCycleEventBus,
    sessionStateEventBus: SessionStateEventBus,
    private val now: () -> Long = { System.currentTimeMillis() },
) : SessionComponent(sessionLifeCycleEventBus, sessionStateEventBus) {

    // Guards lastFetchedAt, inFlight and generation.
    private val lock = Any()
    // 0 means never fetched, or reset by destroy.
    private var lastFetchedAt = 0L
    // cache() lets every subscriber share one request and its outcome.
    private var inFlight: Completable? = null
    private var generation = 0L

    fun ensureFetched(): Completable {
        // Deferred so the freshness check runs at each subscription, not when ensureFetched is
        // called.
        return Completable.defer {
            synchronized(lock) {
                // Fresh through TTL_MS inclusive: fetched at 1,000,000 ms, a call at 1,300,000
                // completes without a request, while one at 1,300,001 fetches again.
                if (lastFetchedAt != 0L && now() - lastFetchedAt <= TTL_MS) return@defer Completable.complete()
                inFlight ?: startFetch().also { inFlight = it }
            }
        }.subscribeOn(Schedulers.io())
    }

    private fun startFetch(): Completable {
        val fetchGeneration = generation
        // doFinally clears inFlight only while the generation is unchanged, so it never clears a
        // newer fetch.
        return fetchPages(null, emptyList())
            .doOnSuccess { replace(it, fetchGeneration) }
            .ignoreElement()
            .doOnError { AmityLog.e(TAG, "Failed to fetch blocking users: ${it.message}") }
            .doFinally { synchronized(lock) { if (generation == fetchGeneration) inFlight = null } }
            .cache()
    }

    // Every page from [token] on, after the pages already fetched.
    private fun fetchPages(token: String?, fetched: List<EkoFollowQueryDto>): Single<List<EkoFollowQueryDto>> {
        return FollowRemoteDataStore().getBlockingUsers(PAGE_SIZE, token).flatMap { page ->
            val pages = fetched + page
            // Recurses while a page carries a next token: three pages give three requests and one
            // list of three.
            page.paging?.next?.let { fetchPages(it, pages) } ?: Single.just(pages)
        }
    }

    private fun replace(pages: List<EkoFollowQueryDto>, fetchGeneration: Long) {
        synchronized(lock) {
            if (generation != fetchGeneration) return
            val database = UserDatabase.get()
            database.runInTransaction {
                database.followDao().deleteBlockingUsers(ActiveUserIdGetUseCase().execute())
                pages.forEach { EkoFollowQueryMapper.MAPPER.map(it) }
            }
            // Set only after the write, so a failed fetch is retried on the next call.
            lastFetchedAt = now()
        }
    }

    override fun onSessionStateChange(sessionState: SessionState) {}

    override fun establish(account: EkoAccount) = Unit

    override fun destroy() {
        synchronized(lock) {
            generation++
            lastFetchedAt = 0L
            inFlight = null
        }
    }

    override fun handleTokenExpire() {}

    companion object {
        private const val TAG = "BlockingUserSyncEngine"
        private const val PAGE_SIZE = 100
        const val TTL_MS = 5L * 60L * 1000L
    }
}
