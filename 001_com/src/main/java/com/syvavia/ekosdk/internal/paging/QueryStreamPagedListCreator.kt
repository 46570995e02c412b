/*
 * Each subscription gets one single-thread executor. That executor runs the mediator's loads, the
 * reads of the local source and the list's fetches and notifications, so no two of these ever
 * overlap.
 */
package com.syvavia.ekosdk.internal.paging

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagedList
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import com.elvivik.socialcloud.sdk.common.ModelMapper
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import kotlinx.coroutines.runBlocking
import java.util.concurrent.Executors

/**
 * The deprecated PagedList form of a query stream: the rows of [localSource] as models, a new
 * list each time they change, while [mediator] fetches the first page on subscription and the
 * next page each time the list reaches its end.
 */
@Suppress("DEPRECATION")
@OptIn(ExperimentalPagingApi::class)
internal class QueryStreamPagedListCreator<Entity : Any, Model : Any>(
    private val pageSize: Int,
    private val mediator: RemoteMediator<Int, Entity>,
    private val localSource: () -> PagingSource<Int, Entity>,
    private val mapper: ModelMapper<Entity, Model>,
) {
    /**
     * Placeholders are off, so a list holds only rows already loaded.
     */
    private val config = PagedList.Config.Builder().setPageSize(pageSize).setEnablePlaceholders(false).build()

    fun create(): Flowable<PagedList<Model>> = Flowable.create({ emitter ->
        val executor = Executors.newSingleThreadExecutor()
        val atEnd = object : PagedList.BoundaryCallback<Model>() {
            // Queued on the executor, so the append runs after the task in progress instead of
            // inside the callback.
            override fun onItemAtEndLoaded(itemAtEnd: Model) = executor.execute { load(LoadType.APPEND) }
        }
        fun publish() {
            if (emitter.isCancelled) return
            // A fresh source is built each round because an invalidated PagingSource is not
            // reused. The callback skips a shut-down executor, where execute would throw.
            val source = MappedSource(localSource(), mapper)
            source.registerInvalidatedCallback { if (!executor.isShutdown) executor.execute(::publish) }
            // The first snapshot loads three pages at once, for example 60 rows when pageSize is
            // 20.
            val page = runBlocking { source.load(PagingSource.LoadParams.Refresh(null, pageSize * 3, false)) }
            // An Error or Invalid result emits no list this round.
            if (page is PagingSource.LoadResult.Page) {
                emitter.onNext(
                    PagedList.Builder(source, page, config)
                        .setNotifyExecutor(executor).setFetchExecutor(executor).setBoundaryCallback(atEnd).build()
                )
            }
        }
        // The first page is fetched and stored before the first read.
        executor.execute { load(LoadType.REFRESH); publish() }
        emitter.setCancellable { executor.shutdown() }
    }, BackpressureStrategy.LATEST)

    private fun load(type: LoadType) {
        // The mediator gets no loaded pages and no anchor, only the load type. Its result is
        // dropped.
        runBlocking { mediator.load(type, PagingState(emptyList(), null, PagingConfig(pageSize), 0)) }
    }

    private class MappedSource<Entity : Any, Model : Any>(
        private val source: PagingSource<Int, Entity>,
        private val mapper: ModelMapper<Entity, Model>,
    ) : PagingSource<Int, Model>() {

        /**
         * Invalidating the wrapped source invalidates this one, which triggers the next publish.
         */
        init {
            source.registerInvalidatedCallback { invalidate() }
        }

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Model> = when (val result = source.load(params)) {
            is LoadResult.Page -> LoadResult.Page(result.data.map { mapper.map(it) }, result.prevKey, result.nextKey, result.itemsBefore, result.itemsAfter)
            is LoadResult.Error -> LoadResult.Error(result.throwable)
            is LoadResult.Invalid -> LoadResult.Invalid()
        }

        override fun getRefreshKey(state: PagingState<Int, Model>): Int? = null
    }
}
