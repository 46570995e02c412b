/*
 * Refreshes a RecyclerView's paging adapter each time scrolling moves the tracked item into a
 * different block of 15 positions. The listener remembers the last block it saw and refreshes only
 * on a change. It needs a LinearLayoutManager and a PagingDataAdapter, and otherwise does nothing.
 */
package com.syvavia.ekosdk.internal

import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 *  AmityPagingDataRefresher calls `PagingDataAdapter.refresh()` whenever the scrolled
 *  position of a RecyclerView moves into another page of 15 items.
 *
 *  Attach it to a RecyclerView as a scroll listener:
 *
 *  ```
 *      val pagedRefresher = AmityPagingDataRefresher()
 *      recyclerView.addOnScrollListener(pagedRefresher)
 *  ```
 */

class AmityPagingDataRefresher(val stackFromEnd: Boolean = false) : RecyclerView.OnScrollListener() {

    /**
     * -1 never matches a computed page, so the first scroll event always triggers a refresh.
     */
    private var pageNumber = -1

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is LinearLayoutManager) {
            val lastItem = if (!stackFromEnd) {
                layoutManager.findLastCompletelyVisibleItemPosition()
            } else {
                layoutManager.findFirstCompletelyVisibleItemPosition()
            }
            // Positions 0–14 give page 0 and 15–29 give page 1, so position 32 gives page 2. A
            // position of -1, when no item is fully visible, also gives page 0, because integer
            // division truncates toward zero.
            val pageNumber = lastItem / 15

            if (this.pageNumber != pageNumber) {
                this.pageNumber = pageNumber
                // The page is recorded even when the adapter is null or of another type, so no
                // refresh is retried.
                recyclerView.adapter.let {
                    if (it is PagingDataAdapter<*, *>) {
                        it.refresh()
                    }
                }
            }
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

    }


}
