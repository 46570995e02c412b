package com.syvavia.ekosdk.internal.paging

import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.map
import androidx.paging.rxjava2.flowable
import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.syvavia.ekosdk.ReactorObject
import com.syvavia.ekosdk.internal.mediator.DynamicQueryStreamMediator
import io.reactivex.Flowable
import java.util.concurrent.Executors

/**
 * Pages the rows that [localSource] reads, fetched by [mediator], as models made by [mapper]. While
 * the stream is subscribed, the mediator puts newly made items on top of the list.
 */
@OptIn(ExperimentalPagingApi::class)
internal class DynamicQueryStreamPagerCreator<Entity : Any, Model : ReactorObject>(
    private val pagingConfig: PagingConfig,
    private val mediator: DynamicQueryStreamMediator<Entity, *, Model>,
    private val localSource: () -> PagingSource<Int, Entity>,
    private val mapper: ModelMapper<Entity, Model>
) {

    fun create(): Flowable<PagingData<Model>> {
        val pager = Pager(config = pagingConfig, remoteMediator = mediator) {
            localSource().also { mediator.bindPagingSource(it) }
        }
        val executor = Executors.newSingleThreadExecutor()
        return Flowable.using(
            { mediator.observeReactor() },
            { pager.flowable.map { pagingData -> pagingData.map(executor) { mapper.map(it) } } },
            { it.dispose() }
        )
    }
}
