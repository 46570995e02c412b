package com.syvavia.ekosdk.internal.mediator

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingState
import com.elvivik.socialcloud.sdk.core.CoreClient
import com.elvivik.socialcloud.sdk.log.AmityLog
import com.syvavia.ekosdk.ReactorObject
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.withContext
import org.joda.time.DateTime

/**
 * A query-stream mediator whose list also takes in the items that [provideReactorPublisher] reports
 * as made or changed after the list began: each goes on top of the list, unless it is there
 * already or [shouldInsertReactorId] refuses it.
 */
@OptIn(ExperimentalPagingApi::class)
abstract class DynamicQueryStreamMediator<Entity : Any, ResponseDto : Any, Model : ReactorObject>(
    nonce: Int,
    val dynamicQueryStreamKeyCreator: DynamicQueryStreamKeyCreator,
) : QueryStreamMediator<Entity, ResponseDto>(nonce, dynamicQueryStreamKeyCreator) {

    // The ids put on top of the list, oldest first.
    private val reactorIds = LinkedHashSet<String>()

    // In the server's clock, which stamps the items' updatedAt.
    private val startedAt: DateTime = DateTime.now().plus(CoreClient.millisTimeDiff)

    abstract fun provideReactorPublisher(): Flowable<Model>

    /**
     * Without [forceRefresh], a list whose pages are stored is shown from them without fetching its
     * first page again.
     */
    override suspend fun initialize(): InitializeAction {
        val action = super.initialize()
        return if (forceRefresh() || withContext(Dispatchers.IO) { queryTokenDao.getLastToken(hash, nonce) } == null) action
        else InitializeAction.SKIP_INITIAL_REFRESH
    }

    open fun shouldInsertReactorId(reactorObject: Model): Boolean = true

    /**
     * After a refresh is stored, the items put on top since the list began are put there again
     * (a refresh fetched before they came would drop them), and the list shown is read again
     * through [onRefreshPersisted].
     */
    override suspend fun load(loadType: LoadType, state: PagingState<Int, Entity>): MediatorResult {
        val result = super.load(loadType, state)
        if (loadType == LoadType.REFRESH && result is MediatorResult.Success) {
            withContext(Dispatchers.IO) {
                synchronized(reactorIds) { reactorIds.toList() }.forEach { queryTokenDao.insertOnTop(hash, nonce, it) }
            }
            onRefreshPersisted().await()
        }
        return result
    }

    /**
     * Puts the reported items on top of the list until the returned Disposable is disposed.
     */
    fun observeReactor(): Disposable {
        return provideReactorPublisher()
            .filter { it.updatedAt()?.isAfter(startedAt) == true && shouldInsertReactorId(it) }
            .observeOn(Schedulers.io())
            .subscribe(
                { model ->
                    synchronized(reactorIds) { reactorIds.remove(model.uniqueId()); reactorIds.add(model.uniqueId()) }
                    queryTokenDao.insertOnTop(hash, nonce, model.uniqueId())
                },
                { AmityLog.e(it) }
            )
    }
}
