package com.syvavia.ekosdk.internal.paging

import androidx.paging.ExperimentalPagingApi
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.syvavia.ekosdk.internal.mediator.DynamicQueryStreamMediator
import io.reactivex.Flowable

/**
 * The paged models of a query stream: pages fetched by [boundaryCallback] and read back through
 * [dataSourceFactory], while the mediator follows newly stored objects that match the query.
 */
@OptIn(ExperimentalPagingApi::class)
internal class DynamicQueryStreamPagerCreator<Entity : Any, ResponseDto : Any, Model : Any>(
    private val pagingConfig: PagingConfig,
    private val mediator: DynamicQueryStreamMediator<Entity, ResponseDto, Model>,
    private val localSource: () -> PagingSource<Int, Entity>,
    private val mapper: ModelMapper<Entity, Model>,
) {
    /** The mediator follows newly stored objects from before the list's first fetch, so none falls between them. */
    fun create(): Flowable<PagingData<Model>> =
        mediator.followReactor(pagingConfig.pageSize).toFlowable<PagingData<Model>>()
            .mergeWith(QueryStreamPagerCreator(pagingConfig, null, mediator, localSource, mapper).create())
}
