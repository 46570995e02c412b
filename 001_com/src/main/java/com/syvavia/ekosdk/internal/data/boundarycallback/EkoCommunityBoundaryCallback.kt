/*
 * Loads community search results from the server page by page into local storage. On construction
 * it fetches the first page. Each response is persisted, then the id of its last matching
 * community is stored with the next-page token. When apply later receives that community, the next
 * page is requested, so loading follows what has already been consumed. Every query is subscribed
 * on one shared single-thread executor, and delaySubject completes once the first page succeeds or
 * finally fails.
 */
package com.syvavia.ekosdk.internal.data.boundarycallback

import androidx.arch.core.util.Function
import androidx.core.util.Pair

import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.elvivik.socialcloud.sdk.log.AmityLog
import com.elvivik.socialcloud.sdk.model.social.community.AmityCommunity
import com.elvivik.socialcloud.sdk.model.social.community.AmityCommunityFilter
import com.elvivik.socialcloud.sdk.api.social.community.query.AmityCommunitySortOption
import com.elvivik.socialcloud.sdk.social.data.community.CommunityQueryPersister
import com.elvivik.socialcloud.sdk.social.data.community.CommunityRemoteDataStore
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.api.socket.request.CommunityQueryRequest
import com.github.davidmoten.rx2.RetryWhen

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.Subject

import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

internal class EkoCommunityBoundaryCallback(
        private val keyword: String,
        private val categoryId: String,
        private val filter: AmityCommunityFilter,
        private val sortBy: AmityCommunitySortOption,
        private val isDeleted: Boolean?,
        pageSize: Int,
        private val delaySubject: Subject<Boolean>

) : EkoBoundaryCallback<AmityCommunity>(pageSize), Function<AmityCommunity, AmityCommunity> {

    companion object {
        /**
         * Shared by every instance, so the subscriptions of all queries start one at a time on the
         * same thread.
         */
        private val SINGLE_THREAD_EXECUTOR: Executor = Executors.newSingleThreadExecutor()
    }

    /**
     * Maps an anchor community id to the token of the page after it, plus whether that page's
     * request has started; entries are only overwritten, never removed.
     */
    private val communityIdAndTokenMap = ConcurrentHashMap<String, Pair<String?, Boolean>>()
    /**
     * Ids already seen by apply, so a response whose anchor was seen before its token arrived can
     * still trigger the next page.
     */
    private val communityIdSet = HashSet<String>()
    private val TAG = javaClass.name

    init {
        // Starts loading the first page as soon as the callback is built.
        onFirstLoaded()
    }

    override fun onItemAtFrontLoaded(itemAtFront: AmityCommunity) {
    }

    override fun onItemAtEndLoaded(itemAtEnd: AmityCommunity) {

    }

    override fun onZeroItemsLoaded() {
    }

    override fun onFirstLoaded() {
        AmityLog.tag(TAG).i("onFirstLoaded")
        // delaySubject completes on both success and error, after retries are exhausted, so
        // whatever waits on it is released even when the first page fails.
        call(CommunityQueryRequest.CommunityQueryOptions(limit = pageSize))
                .doOnComplete {
                    delaySubject.onComplete()
                }
                .doOnError {
                    delaySubject.onComplete()
                }
                .subscribeOn(Schedulers.from(SINGLE_THREAD_EXECUTOR))
                .subscribe(this)
    }

    /**
     * Returns the community unchanged; the work is recording its id and possibly fetching the page
     * that follows it.
     */
    override fun apply(input: AmityCommunity): AmityCommunity {
        communityIdSet.add(input.getCommunityId())
        mapByCommunity(input.getCommunityId())
        return input
    }

    private fun mapByCommunity(communityId: String) {
        // Communities that are not a page anchor stop here.
        val tokenState = communityIdAndTokenMap[communityId] ?: return
        // Only fetch the next page once per token; the flag, set here by the one caller that finds
        // it clear, marks a request in flight.
        if (!tokenState.first.isNullOrEmpty() && !tokenState.second
                && communityIdAndTokenMap.replace(communityId, tokenState, Pair(tokenState.first, true))) {
            call(CommunityQueryRequest.CommunityQueryOptions(token = tokenState.first))
                    .doOnError {
                        // Clearing the flag on error lets the next apply for this community try
                        // the page again; on success the flag stays set.
                        communityIdAndTokenMap[communityId] = Pair(tokenState.first, false)
                    }
                    .subscribeOn(Schedulers.from(SINGLE_THREAD_EXECUTOR))
                    .subscribe(this)
        }
    }

    /**
     * Fetches one page, persists it before passing it on, then records the next token; the whole
     * chain retries up to 3 times, with back-off starting at 1 s, growing by 1.5 and capped at 10
     * s.
     */
    private fun call(options: CommunityQueryRequest.CommunityQueryOptions): Completable {
        return CommunityRemoteDataStore()
                .queryCommunities(
                        keyword = if (keyword.isEmpty()) null else keyword,
                        categoryId = if (categoryId.isEmpty()) null else categoryId,
                        filter = filter.value,
                        sortBy = sortBy.apiKey,
                        options = QueryOptionsRequestParams(options.limit, options.token)
                )
                .toV2()
                .flatMap { dto ->
                    CommunityQueryPersister().persist(dto)
                            .toV2()
                            .andThen(Single.just(dto))
                }
                .doOnSuccess {
                    val communities = it.communities
                    if (communities.isNullOrEmpty()) return@doOnSuccess
                    // With isDeleted false and a page ending [A live, B deleted], the anchor is A;
                    // a null isDeleted accepts any community.
                    val communityId = communities.lastOrNull { isDeleted == null || isDeleted == it.isDeleted }?.communityId
                    val nextToken = it.paging?.next
                    if (!nextToken.isNullOrEmpty()) {
                        if (!communityId.isNullOrEmpty()) {
                            communityIdAndTokenMap[communityId] = Pair(nextToken, false)
                            // apply will not run again for an anchor it already saw, so the next
                            // page is requested now.
                            if (communityIdSet.contains(communityId)) {
                                mapByCommunity(communityId)
                            }
                        } else {
                            // No community in this page matches the deleted filter, so no anchor
                            // exists and the next page is fetched straight away.
                            call(CommunityQueryRequest.CommunityQueryOptions(token = nextToken))
                                    .subscribeOn(Schedulers.from(SINGLE_THREAD_EXECUTOR))
                                    .subscribe(this)
                        }
                    }
                }
                .retryWhen(
                        RetryWhen.maxRetries(3)
                                .exponentialBackoff(1, 10, TimeUnit.SECONDS, 1.5)
                                .action { errorAndDuration -> AmityLog.tag(TAG).e(errorAndDuration.throwable(), "an error occurred, back-off for durationMs:%s", errorAndDuration.durationMs()) }
                                .build()
                )
                .ignoreElement()
    }
}
