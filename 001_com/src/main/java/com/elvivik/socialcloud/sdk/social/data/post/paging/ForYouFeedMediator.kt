package com.elvivik.socialcloud.sdk.social.data.post.paging

import androidx.paging.ExperimentalPagingApi

import co.amity.rxbridge.toRx2

import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.error.AmityForYouFeedDisabledError
import com.elvivik.socialcloud.sdk.social.data.post.ForYouFeedPersister
import com.elvivik.socialcloud.sdk.social.data.post.PostRemoteDataStore
import com.syvavia.ekosdk.internal.PostEntity
import com.syvavia.ekosdk.internal.api.dto.ForYouFeedResponseDto
import com.syvavia.ekosdk.internal.api.dto.ForYouFeedPagingDto
import com.syvavia.ekosdk.internal.data.AmityNonce
import com.syvavia.ekosdk.internal.token.QueryStreamQueryToken
import com.syvavia.ekosdk.internal.mediator.QueryStreamMediator

import io.reactivex.Completable
import io.reactivex.Single

import java.util.Collections

import org.joda.time.DateTime

import retrofit2.HttpException

/**
 * Mediator for the `ForYou` (personalized) feed.
 *
 * Resumes from the persisted cursor until the snapshot's `expired_at`, drops posts already
 * delivered on earlier pages, follows empty pages automatically, and recovers from
 * `FEED_SNAPSHOT_EXPIRED` by fetching a fresh first page.
 */
@ExperimentalPagingApi
class ForYouFeedMediator : QueryStreamMediator<PostEntity, ForYouFeedResponseDto>(
    AmityNonce.FOR_YOU_FEED,
    ForYouFeedKeyCreator(),
) {
    private val cursorStore = ForYouFeedCursorStore()

    /**
     * Post ids already delivered since the first page was loaded, used to drop duplicates
     * across pages.
     */
    private val seenPostIds = Collections.synchronizedSet(mutableSetOf<String>())

    override fun forceRefresh(): Boolean = true

    override fun getFirstPageRequest(pageSize: Int): Single<ForYouFeedResponseDto> {
        val cursor = resumableCursor()
        // Caught up on this snapshot: return an empty page carrying only the expiry instead of
        // fetching. An expired snapshot was already cleared by resumableCursor(), which also
        // resets the flag.
        if (cursorStore.readCaughtUp()) {
            val time = cursorStore.readExpiredAt()
            val noCursorNoData = ForYouFeedResponseDto(
                paging = ForYouFeedPagingDto(null, time?.toString())
            )
            return Single.just(noCursorNoData)
        }
        return fetchSkippingEmptyPages(cursor)
    }

    override fun getFetchByTokenRequest(token: String): Single<ForYouFeedResponseDto> {
        // An expired snapshot restarts from the first page.
        val cursor = if (isCursorExpired()) {
            // clear() also resets the caught-up flag, so the next first-page load fetches again.
            cursorStore.clear()
            null
        } else {
            token
        }
        return fetchSkippingEmptyPages(cursor)
    }

    /**
     * Follows `paging.next` past empty pages, at most [MAX_EMPTY_PAGE_SKIPS] times, and stops
     * when the next cursor is missing or equals the current one.
     */
    private fun fetchSkippingEmptyPages(
        cursor: String?,
        depth: Int = 0,
    ): Single<ForYouFeedResponseDto> =
        remoteRequestWithRecovery(cursor).flatMap { dto ->
            val next = dto.paging?.next
            // next != cursor stops a loop on a repeated cursor. depth 0 to 24 may follow, so one
            // fetch makes at most 26 requests.
            val shouldFollow = dto.posts.isEmpty() && !next.isNullOrEmpty() &&
                next != cursor && depth < MAX_EMPTY_PAGE_SKIPS
            if (shouldFollow) fetchSkippingEmptyPages(next, depth + 1) else Single.just(dto)
        }

    /**
     * First page / refresh: reset cross-page dedupe so a refreshed snapshot dedupes only against
     * its own pages.
     */
    override fun onFirstPageLoaded(dto: ForYouFeedResponseDto): Completable {
        seenPostIds.clear()
        return Completable.complete()
    }

    override fun persistResponse(dto: ForYouFeedResponseDto): Completable =
        ForYouFeedPersister().persist(dto).toRx2()

    override fun convertResponseToQueryToken(dto: ForYouFeedResponseDto): QueryStreamQueryToken {
        // Only posts not delivered on a previous page go into the query token.
        val incomingIds = dto.posts.map { it.postId }
        // freshIds must be computed before addAll below, or every incoming id would already count
        // as seen and be filtered out.
        val freshIds = incomingIds.filterNot { it in seenPostIds }
        seenPostIds.addAll(incomingIds)

        val paging = dto.paging
        val beNextCursor: String? = paging?.next
        // A non-empty page made only of already-seen posts ends the feed.
        val sparse = incomingIds.isNotEmpty() && freshIds.isEmpty()
        // A null cursor here makes writeCaughtUp store true and leaves the token with no next
        // page.
        val nextCursor = if (sparse) null else beNextCursor

        // An unparseable expired_at becomes null, which removes the stored expiry, so
        // isCursorExpired then reports false.
        val time = paging?.expiredAt?.let { runCatching { DateTime.parse(it) }.getOrNull() }
        cursorStore.write(nextCursor, time)
        // Caught up whenever there is no further cursor.
        cursorStore.writeCaughtUp(nextCursor.isNullOrEmpty())
        ForYouFeedContextCache.putAll(dto.feedMetadata)

        // freshIds keeps the server's order with the duplicates removed.
        return QueryStreamQueryToken(ForYouFeedKeyCreator(), nextCursor, null, freshIds)
    }

    /**
     * Clears the store and returns `null` when the persisted snapshot has expired; otherwise
     * returns the persisted next-page cursor.
     */
    private fun resumableCursor(): String? {
        if (isCursorExpired()) {
            cursorStore.clear()
            return null
        }
        return cursorStore.readNextCursor()
    }

    private fun isCursorExpired(): Boolean {
        // With no stored expiry the snapshot never counts as expired, and the persisted cursor
        // keeps being reused.
        val deadline = cursorStore.readExpiredAt() ?: return false
        // Expired once now >= expired_at.
        return !DateTime.now().isBefore(deadline)
    }

    private fun remoteRequestWithRecovery(cursor: String?): Single<ForYouFeedResponseDto> =
        remoteRequest(cursor).onErrorResumeNext { t ->
            if (cursor != null && t.isFeedSnapshotExpired()) {
                // Snapshot rolled mid-scroll: drop the (cursor, expired_at) tuple and serve a
                // fresh first page.
                cursorStore.clear()
                // The retry uses remoteRequest without recovery, so a second failure propagates to
                // the caller.
                remoteRequest(null)
            } else {
                Single.error(t)
            }
        }

    private fun remoteRequest(cursor: String?): Single<ForYouFeedResponseDto> =
        PostRemoteDataStore().getForYouFeedPosts(cursor).toRx2().onErrorResumeNext { t ->
            if (t.httpStatusCode() == 403) {
                // Feature disabled by the backend.
                Single.error(AmityForYouFeedDisabledError(cause = t))
            } else {
                Single.error(t)
            }
        }

    /**
     * True for a 400 response carrying [AmityError.FEED_SNAPSHOT_EXPIRED].
     */
    private fun Throwable.isFeedSnapshotExpired(): Boolean {
        if (httpStatusCode() != 400) {
            return false
        }
        // A 400 with any other code, or one not wrapped in AmityException, propagates unchanged.
        return (this as? AmityException)?.code == AmityError.FEED_SNAPSHOT_EXPIRED.code
    }

    /**
     * HTTP status from an [AmityException] or a Retrofit [HttpException]; `null` for non-HTTP
     * failures.
     */
    private fun Throwable.httpStatusCode(): Int? =
        when (this) {
            is AmityException -> httpStatusCode
            is HttpException -> code()
            else -> null
        }

    companion object {
        /**
         * Upper bound on consecutive empty pages followed automatically in one fetch.
         */
        private const val MAX_EMPTY_PAGE_SKIPS = 25
    }
}
