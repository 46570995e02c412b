// Stands in for outside code that no registry serves (co.amity.rxremotemediator): a remote mediator
// for page-keyed back-end queries written with RxJava 2, on paging-common's RemoteMediator.
package co.amity.rxremotemediator

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import io.reactivex.Single
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException

/**
 * Fetches the pages of one query and keeps their tokens and item ids under the query's key (the
 * [nonce] of its kind and the hash of [keyMap]), where the paging DAOs read them. A refresh starts
 * the list over from the first page; an append fetches the page after the last one stored.
 * With [invalidateCache], the ids stored before are dropped at once instead of at the refresh.
 */
@OptIn(ExperimentalPagingApi::class)
abstract class PageKeyedRxRemoteMediator<Entity : Any, Token : AmityQueryToken>(
    val nonce: Int,
    keyMap: Map<String, Any?>,
    val queryTokenDao: AmityQueryTokenDao,
    private val invalidateCache: Boolean = false
) : RemoteMediator<Int, Entity>() {

    val hash: Int = pagingHash(keyMap)

    abstract fun fetchFirstPage(pageSize: Int): Single<Token>

    abstract fun fetchByToken(token: String): Single<Token>

    override suspend fun initialize(): InitializeAction {
        if (invalidateCache) withContext(Dispatchers.IO) { queryTokenDao.clear(hash, nonce) }
        return InitializeAction.LAUNCH_INITIAL_REFRESH
    }

    override suspend fun load(loadType: LoadType, state: PagingState<Int, Entity>): MediatorResult = try {
        when (loadType) {
            LoadType.PREPEND -> MediatorResult.Success(endOfPaginationReached = true)
            LoadType.REFRESH -> {
                val page = fetchFirstPage(state.config.initialLoadSize).await()
                withContext(Dispatchers.IO) { queryTokenDao.saveFirstPage(hash, nonce, page) }
                MediatorResult.Success(endOfPaginationReached = page.next == null)
            }
            LoadType.APPEND -> {
                val next = withContext(Dispatchers.IO) { queryTokenDao.getLastToken(hash, nonce)?.next }
                if (next == null) {
                    MediatorResult.Success(endOfPaginationReached = true)
                } else {
                    val page = fetchByToken(next).await()
                    withContext(Dispatchers.IO) { queryTokenDao.saveNextPage(hash, nonce, page) }
                    MediatorResult.Success(endOfPaginationReached = page.next == null)
                }
            }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        MediatorResult.Error(e)
    }
}
