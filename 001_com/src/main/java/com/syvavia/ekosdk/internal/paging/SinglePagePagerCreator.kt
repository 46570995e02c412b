package com.syvavia.ekosdk.internal.paging

import com.elvivik.socialcloud.sdk.common.ModelMapper
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable

/**
 * Fetches and stores the one page of a list that is not paged, such as objects by their ids.
 */
internal interface SinglePageMediator {
    fun fetch(): Completable
}

/**
 * The stored models of [dataSource], again after each change, while [boundaryCallback] fetches them;
 * a failed fetch leaves what is stored.
 */
internal class SinglePagePagerCreator<Entity : Any, Model : Any>(
    private val boundaryCallback: SinglePageMediator,
    private val dataSource: Flowable<List<Entity>>,
    private val mapper: ModelMapper<Entity, Model>,
) {
    fun create(): Flowable<List<Model>> =
        dataSource.map { entities -> entities.map { mapper.map(it) } }
            .mergeWith(boundaryCallback.fetch().onErrorComplete())
}
