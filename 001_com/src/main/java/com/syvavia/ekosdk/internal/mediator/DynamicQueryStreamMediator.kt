package com.syvavia.ekosdk.internal.mediator

import androidx.paging.ExperimentalPagingApi
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import io.reactivex.Completable
import io.reactivex.Flowable

/**
 * A query stream whose list also follows local changes: [provideReactorPublisher] emits a newly
 * stored object that matches the query but is not in its fetched pages yet, and the first page is
 * then fetched again so that the list takes in its new ids ahead of the pages it holds.
 */
@OptIn(ExperimentalPagingApi::class)
abstract class DynamicQueryStreamMediator<Entity : Any, ResponseDto : Any, Model : Any>(
    nonce: Int,
    val dynamicQueryStreamKeyCreator: DynamicQueryStreamKeyCreator,
) : QueryStreamMediator<Entity, ResponseDto>(nonce, dynamicQueryStreamKeyCreator) {

    abstract fun provideReactorPublisher(): Flowable<Model>

    open fun shouldInsertReactorId(reactorObject: Model): Boolean = true

    /**
     * Runs while subscribed; a failed refresh leaves the list as it is.
     */
    internal fun followReactor(pageSize: Int): Completable = Completable.defer {
        provideReactorPublisher()
            .filter { shouldInsertReactorId(it) }
            .distinctUntilChanged()
            .concatMapCompletable { prependFirstPage(pageSize).andThen(onRefreshPersisted()).onErrorComplete() }
    }
}
