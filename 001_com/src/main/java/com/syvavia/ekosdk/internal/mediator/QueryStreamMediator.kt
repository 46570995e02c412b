/*
 * Bridges a paged backend API, where each response carries a token for the next page, with the
 * Paging remote mediator. Subclasses supply the first-page and by-token requests, how a response
 * is persisted, and how a token is pulled from it. fetchFirstPage and fetchByToken both run
 * request, then persistence, then token conversion, so a token is produced only after its page is
 * stored. Stored tokens are keyed by the key creator's map. A PagingSource registered through
 * bindPagingSource is kept so onRefreshPersisted can invalidate it.
 */
package com.syvavia.ekosdk.internal.mediator

import androidx.paging.ExperimentalPagingApi
import androidx.paging.PagingSource

import co.amity.rxremotemediator.PageKeyedRxRemoteMediator

import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.keycreator.QueryStreamKeyCreator
import com.syvavia.ekosdk.internal.token.QueryStreamQueryToken

import io.reactivex.Completable
import io.reactivex.Single

/**
 * RxRemoteMediator implementation to support paging of [Entity] which has a backend
 * query-token API (QueryStream download pattern)
 */
abstract class QueryStreamMediator<Entity : Any, ResponseDto : Any>(
    nonce: Int,
    var queryStreamKeyCreator: QueryStreamKeyCreator,
    invalidateCache: Boolean = false
) : PageKeyedRxRemoteMediator<Entity, QueryStreamQueryToken>(
    nonce = nonce,
    keyMap = queryStreamKeyCreator.toMap(),
    queryTokenDao = UserDatabase.get().queryTokenDao(),
    invalidateCache = invalidateCache
) {

    /**
     * Written by bindPagingSource and read by onRefreshPersisted; volatile so a source bound on
     * one thread is seen on another. It is null until a source is bound.
     */
    @Volatile
    private var pagingSource: PagingSource<*, *>? = null

    /**
     * Override with the specific API call that will return the first [ResponseDto], response
     */
    abstract fun getFirstPageRequest(pageSize: Int): Single<ResponseDto>


    /**
     * Requests a later page for the given token string. Its response goes through the same
     * persist-then-convert path as the first page, but onFirstPageLoaded is not called.
     */
    abstract fun getFetchByTokenRequest(token: String): Single<ResponseDto>

    /**
     * Override with how [ResponseDto] is persisted, do your book keeping and more here
     * to persist [ResponseDto] response
     * @param dto is the response DTO to be persisted
     * @return [Completable] that notifies when persist is done, you can listen and perform further
     * action once Completable is done.
     */
    abstract fun persistResponse(dto: ResponseDto): Completable

    /**
     * Override with what [QueryStreamQueryToken] (response from getXXX) to persist
     * @param dto is the response which contains [QueryStreamQueryToken] QueryStreamQueryToken
     * @return [QueryStreamQueryToken] is the object you want to persist for next fetchByToken call
     */
    abstract fun convertResponseToQueryToken(dto: ResponseDto): QueryStreamQueryToken

    /**
     * Override true if want refresh on [PagingSource] invalidated, else false.
     */
    open fun forceRefresh(): Boolean {
        // The default is true; subclasses override it to return false.
        return true
    }

    /**
     * With [forceRefresh] the first page is always fetched again when the list is opened.
     */
    @OptIn(ExperimentalPagingApi::class)
    override suspend fun initialize(): InitializeAction =
        if (forceRefresh()) InitializeAction.LAUNCH_INITIAL_REFRESH else super.initialize()

    /**
     * The response moves on only after onFirstPageLoaded and then persistResponse complete. If
     * either fails, the Single fails and no token is emitted.
     */
    override fun fetchFirstPage(pageSize: Int): Single<QueryStreamQueryToken> {
        return getFirstPageRequest(pageSize)
            .flatMap {
                onFirstPageLoaded(it)
                    .andThen(persistResponse(it).andThen(Single.just(it)))
            }
            .map { convertResponseToQueryToken(it) }
    }

    override fun fetchByToken(token: String): Single<QueryStreamQueryToken> {
        return getFetchByTokenRequest(token)
            .flatMap { persistResponse(it).andThen(Single.just(it)) }
            .map { convertResponseToQueryToken(it) }
    }

    /**
     * Override to do anything with [ResponseDto] if needed
     * @return [Completable] complete if you don't need to do anything
     */
    open fun onFirstPageLoaded(dto: ResponseDto): Completable {
        return Completable.complete()
    }

    /**
     * Called by PagingSource factory when creating a new PagingSource instance
     * so the mediator can invalidate on refresh.
     */
    internal fun bindPagingSource(pagingSource: PagingSource<*, *>) {
        // Replaces any earlier source. The pager calls this for each new source, so only the
        // latest one is invalidated.
        this.pagingSource = pagingSource
    }

    /**
     * Default behavior is to invalidate the bound [androidx.paging.PagingSource], if any.
     */
    override fun onRefreshPersisted(): Completable {
        return Completable.fromAction {
            // Does nothing when no source has been bound yet.
            pagingSource?.invalidate()
        }
    }
}
