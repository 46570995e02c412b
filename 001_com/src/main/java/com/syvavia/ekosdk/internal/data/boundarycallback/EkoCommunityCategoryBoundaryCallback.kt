/*
 * Pages community categories from the remote store into local persistence, with each next fetch
 * driven by the items the list actually reads. The constructor fetches the first page. Every
 * fetched page is persisted, and its next-page token is stored under the id of its last category
 * that passes the isDeleted filter. When apply later sees that category, mapByCategory fetches the
 * following page with the stored token, so loading advances as the list consumes items. All
 * network calls are subscribed on one executor thread shared by every instance.
 */
package com.syvavia.ekosdk.internal.data.boundarycallback

import androidx.arch.core.util.Function
import androidx.core.util.Pair

import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.elvivik.socialcloud.sdk.log.AmityLog
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityCategory
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityCategorySortOption
import com.elvivik.socialcloud.sdk.social.data.category.CategoryQueryPersister
import com.elvivik.socialcloud.sdk.social.data.category.CategoryRemoteDataStore
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.api.dto.EkoCommunityCategoryDto
import com.syvavia.ekosdk.internal.api.socket.request.CommunityCategoriesQueryRequest
import com.github.davidmoten.rx2.RetryWhen

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.Subject

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class EkoCommunityCategoryBoundaryCallback(
    private val sortOption: AmityCommunityCategorySortOption,
    private val isDeleted: Boolean?,
    pageSize: Int,
    private val delaySubject: Subject<Boolean>
    )
    : EkoBoundaryCallback<AmityCommunityCategory>(pageSize),
    Function<AmityCommunityCategory, AmityCommunityCategory>{

    private val TAG = javaClass.name
    // Next-page token keyed by the last category of a page, and whether that page is being loaded
    private val categoryIdAndTokenMap = ConcurrentHashMap<String, Pair<String, Boolean>>()
    /**
     * Ids of categories that have passed through apply, so a token that is recorded after its item
     * was applied can still start the next fetch.
     */
    private val categoryIdSet = HashSet<String>()

    /**
     * The first page is requested as soon as the callback is built, without waiting for a paging
     * event.
     */
    init {
        onFirstLoaded()
    }

    companion object {
        private val SINGLE_THREAD_EXECUTOR: Executor = Executors.newSingleThreadExecutor()
    }

    /**
     * Left empty, as are the two overrides below. Fetching is started only from onFirstLoaded and
     * apply.
     */
    override fun onZeroItemsLoaded() {
    }

    override fun onItemAtFrontLoaded(itemAtFront: AmityCommunityCategory) {
    }

    override fun onItemAtEndLoaded(itemAtEnd: AmityCommunityCategory) {
    }

    /**
     * delaySubject is completed whether the first page succeeds or fails after its retries, so
     * anything waiting on it is released either way.
     */
    override fun onFirstLoaded() {
        AmityLog.tag(TAG).i("onFirstLoaded")
        val currentPaginationPageToken = CommunityCategoriesQueryRequest.CommunityCategoriesQueryOptions()
        currentPaginationPageToken.limit = pageSize
        call(currentPaginationPageToken)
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
     * Returns the category unchanged. It is used only to mark the id as seen and possibly start
     * loading the next page.
     */
    override fun apply(input: AmityCommunityCategory): AmityCommunityCategory {
        categoryIdSet.add(input.getCategoryId())
        mapByCategory(input.getCategoryId())
        return input
    }

    /**
     * Does nothing unless the id is the recorded last item of a page whose token is non-empty and
     * not already loading.
     */
    private fun mapByCategory(categoryId: String) {
        val pair = categoryIdAndTokenMap[categoryId]
        pair?.let { tokenState ->
            if (tokenState.first.isNullOrEmpty() || tokenState.second == true
                || !categoryIdAndTokenMap.replace(categoryId, tokenState, Pair(tokenState.first, true))) return
            val currentPaginationPageToken = CommunityCategoriesQueryRequest.CommunityCategoriesQueryOptions()
            currentPaginationPageToken.token = tokenState.first
            // The loading flag is set above by the one caller that finds it clear, and cleared only
            // on error. After a success it stays true, so this id never fetches the same token
            // twice. After an error, a later apply can try again.
            call(currentPaginationPageToken)
                .doOnError { categoryIdAndTokenMap[categoryId] = Pair(tokenState.first, false) }
                .subscribeOn(Schedulers.from(SINGLE_THREAD_EXECUTOR))
                .subscribe(this)
        }
    }

    /**
     * Persists the page before the success handler runs. A failure resubscribes the whole
     * query-and-persist chain up to three times, with waits of 1, 1.5 and 2.25 s (factor 1.5,
     * capped at 10 s).
     */
    private fun call(options: CommunityCategoriesQueryRequest.CommunityCategoriesQueryOptions): Completable {
        return CategoryRemoteDataStore().queryCategories(
            sortOption.apiKey,
            isDeleted,
            QueryOptionsRequestParams(options.limit, options.token)
        ).toV2()
            .flatMap { payload ->
                CategoryQueryPersister().persist(payload).toV2().andThen(
                    Single.just(
                        payload
                    )
                )
            }
            .doOnSuccess { dto ->
                val result: List<EkoCommunityCategoryDto>? = dto.results
                // An empty page records no token, so paging stops there.
                if (result.isNullOrEmpty()) {
                    return@doOnSuccess
                }
                result.let {
                    // With isDeleted null every category is kept. Otherwise only matching ones are
                    // kept: isDeleted=false on [A(false), B(true)] keeps A, so the token is stored
                    // under A.
                    val filteredResult = result.filter {categoryDto ->
                        if(isDeleted == null){
                            true
                        }else{
                            if(isDeleted == categoryDto.deleted){
                                true
                            }else{
                                false
                            }
                        }
                    }
                    val categoryId = filteredResult.lastOrNull()?.categoryId
                    val nextPageToken = dto.token?.next
                    // A missing or empty next token marks the last page.
                    if(nextPageToken.isNullOrEmpty()){
                        return@let
                    }
                    // If the filter removed every item, no id will ever reach apply, so the next
                    // page is fetched at once.
                    if(categoryId.isNullOrEmpty()){
                        val currentPaginationPageToken = CommunityCategoriesQueryRequest.CommunityCategoriesQueryOptions()
                        currentPaginationPageToken.token = nextPageToken
                        call(currentPaginationPageToken)
                            .subscribeOn(Schedulers.from(SINGLE_THREAD_EXECUTOR))
                            .subscribe(this)
                        return@let
                    }

                    categoryIdAndTokenMap[categoryId] = Pair.create(nextPageToken, false)

                    // The item may have been applied before this token was recorded. Checking the
                    // set starts that fetch now instead of missing it.
                    if(categoryIdSet.contains(categoryId))
                        mapByCategory(categoryId)
                }

            }
            .retryWhen(
                RetryWhen.maxRetries(3)
                    .exponentialBackoff(1, 10, TimeUnit.SECONDS, 1.5)
                    .action { errorInfo ->
                        AmityLog.tag(TAG).e(errorInfo.throwable(), "an error occurred, back-off for durationMs:%s", errorInfo.durationMs())
                    }
                    .build()
            )
            .ignoreElement()
    }
}
