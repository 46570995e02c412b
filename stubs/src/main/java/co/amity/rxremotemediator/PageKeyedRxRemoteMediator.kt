// Stand-in for the outside co.amity.rxremotemediator library (not served by any registry): a Paging 3
// remote mediator over a token-paged back end, written with RxJava 2 and handing on to paging-common.
package co.amity.rxremotemediator

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.rx2.rxCompletable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Fetches the first page on refresh and the page of the stored next token on append, recording each
 * page's ids and token through [queryTokenDao]. Pages are keyed by [keyMap] and [nonce].
 */
@OptIn(ExperimentalPagingApi::class)
abstract class PageKeyedRxRemoteMediator<Entity : Any, Token : AmityQueryToken>(
    val nonce: Int,
    keyMap: Map<String, Any?>,
    private val queryTokenDao: AmityQueryTokenDao,
    private val invalidateCache: Boolean = false,
) : RemoteMediator<Int, Entity>() {

    private val hash = AmityPagingId.hash(keyMap)

    abstract fun fetchFirstPage(pageSize: Int): Single<Token>

    abstract fun fetchByToken(token: String): Single<Token>

    /**
     * A query that has a stored page is shown from the cache first, unless [invalidateCache].
     */
    override suspend fun initialize(): InitializeAction =
        Single.fromCallable { invalidateCache || queryTokenDao.getToken(hash, nonce) == null }
            .subscribeOn(Schedulers.io())
            .await()
            .let { if (it) InitializeAction.LAUNCH_INITIAL_REFRESH else InitializeAction.SKIP_INITIAL_REFRESH }

    /**
     * A refresh and a fetch of the first page to prepend run one at a time, so that a refresh answered
     * before a newer prepend never replaces the ids that prepend recorded.
     */
    private val firstPage = Mutex()

    override suspend fun load(loadType: LoadType, state: PagingState<Int, Entity>): MediatorResult =
        if (loadType == LoadType.REFRESH) firstPage.withLock { fetch(loadType, state) } else fetch(loadType, state)

    private suspend fun fetch(loadType: LoadType, state: PagingState<Int, Entity>): MediatorResult {
        val page: Maybe<Token> = when (loadType) {
            LoadType.REFRESH -> fetchFirstPage(state.config.pageSize).toMaybe()
            LoadType.PREPEND -> Maybe.empty()
            LoadType.APPEND -> Maybe.fromCallable<String> { queryTokenDao.getToken(hash, nonce)?.next }
                .flatMapSingleElement { fetchByToken(it) }
        }
        return page
            .flatMap { token ->
                Completable.fromAction { queryTokenDao.savePage(hash, nonce, token, loadType == LoadType.REFRESH) }
                    .andThen(onRefreshPersisted()).andThen(Maybe.just(token))
            }
            .map<MediatorResult> { MediatorResult.Success(endOfPaginationReached = it.next == null) }
            .toSingle(MediatorResult.Success(endOfPaginationReached = true))
            .onErrorReturn { MediatorResult.Error(it) }
            .subscribeOn(Schedulers.io())
            .await()
    }

    /**
     * Runs once a fetched page is stored, before the load reports success: a list reads its pages
     * again from here, as the database may have told its change before the list was watching.
     */
    open fun onRefreshPersisted(): Completable = Completable.complete()

    /**
     * Fetches the first page again and records its new ids ahead of the fetched pages.
     */
    fun prependFirstPage(pageSize: Int): Completable = rxCompletable {
        firstPage.withLock {
            fetchFirstPage(pageSize).flatMapCompletable { Completable.fromAction { queryTokenDao.prependPagingIds(hash, nonce, it.primaryKeys) } }.await()
        }
    }
}
