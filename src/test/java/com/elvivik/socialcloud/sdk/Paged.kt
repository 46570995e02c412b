package com.elvivik.socialcloud.sdk

import androidx.paging.PagingData
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import io.reactivex.rxjava3.core.Flowable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.reactive.asFlow

/**
 * Presents a paged list as a list adapter would, so tests can read its items and scroll it.
 */
class Paged<T : Any>(pagingData: Flowable<PagingData<T>>) : AutoCloseable {

    private val presenter = object : PagingDataPresenter<T>(Dispatchers.Default) {
        override suspend fun presentPagingDataEvent(event: PagingDataEvent<T>) {}
    }

    private val job: Job = GlobalScope.launch(Dispatchers.Default) {
        pagingData.asFlow().collectLatest { presenter.collectFrom(it) }
    }

    val items: List<T> get() = presenter.snapshot().items

    /** Whether the server has answered the list's last page, so nothing more is fetched. */
    val fetchedToEnd: Boolean get() = presenter.loadStateFlow.value?.mediator?.append?.endOfPaginationReached == true

    /**
     * Reads the first and the last item, as a list scrolled through does: a list refreshed while it
     * showed its end holds a window of rows, and this loads the pages before and after it.
     */
    fun scrollToEnds() {
        if (items.isNotEmpty()) presenter[0]
        if (items.isNotEmpty()) presenter[items.size - 1]
    }

    override fun close() = job.cancel()
}
