/*
 * Tracks the global feed's paging cursor and loaded post ids in the local database, and drives
 * server fetches for a paged list of posts. The first query is sent on construction. Each
 * end-of-list event loads the stored token and requests the next page only if a next cursor
 * exists. Responses are saved as a single page-1 record, which is replaced on a first page and has
 * ids appended otherwise.
 */
package com.syvavia.ekosdk.internal.data.boundarycallback

import androidx.paging.PagedList
import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.social.feed.AmityPost
import com.syvavia.ekosdk.internal.api.EkoSocket
import com.syvavia.ekosdk.internal.api.socket.call.Call
import com.syvavia.ekosdk.internal.api.socket.call.GlobalPostQueryConverter
import com.syvavia.ekosdk.internal.api.socket.request.FeedQueryOptions
import com.syvavia.ekosdk.internal.api.socket.request.GlobalFeedQueryRequest
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.model.GlobalFeedQueryTokenEntity
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

internal class GlobalFeedBoundaryCallback(
    val pageSize: Int) : PagedList.BoundaryCallback<AmityPost>() {

    private val tokenDao = UserDatabase.get().globalFeedQueryTokenDao()

    init {
        onFirstLoaded()
    }

    private fun onFirstLoaded() {
        val request = GlobalFeedQueryRequest(
                FeedQueryOptions(
                        limit = pageSize
                )
        )

        this.call(request).subscribeOn(Schedulers.io()).subscribe({}, {})
    }

    override fun onItemAtEndLoaded(itemAtEnd: AmityPost) {
        // Reads the record that call writes, keyed only by isDeleted false because the global feed
        // has no user or filter.
        tokenDao.getQueryTokenByPageNumber(primaryKeys(), pageNumber = 1)
            .filter { !it.next.isNullOrEmpty() }
            .flatMapCompletable {
                this.call(
                    request = GlobalFeedQueryRequest(
                        FeedQueryOptions(
                            token = it.next!!
                        )
                    )
                )
            }
            .subscribeOn(Schedulers.io())
            .subscribe({}, {})
    }

    private fun call(request: GlobalFeedQueryRequest): Completable {
        val call = Call.create(request, GlobalPostQueryConverter())
        return EkoSocket.call(call).doOnSuccess { dto ->
            val token = GlobalFeedQueryTokenEntity().apply {
                // Every page is stored under page number 1, so the single record always holds the
                // newest next and previous cursors.
                this.pageNumber = 1
                this.next = dto.paging?.next
                this.previous = dto.paging?.previous
                this.ids = dto.posts?.map { it.postId }
                this.updatedAt = AmityCoreClient.getServerTime()
            }

            // No previous cursor means a first page, so its record replaces the stored one and
            // drops the older ids.
            val firstPage = dto.paging?.previous == null
            if (firstPage) {
                // insert token if it's first page than can override any token
                tokenDao.insertToken(token = token)
                    .subscribeOn(Schedulers.io())
                    .subscribe()
            } else {
                // update existing token
                updateQueryToken(token)
            }
        }.ignoreElement()
    }

    private fun updateQueryToken(token: GlobalFeedQueryTokenEntity) {
        tokenDao.getQueryTokenByPageNumber(primaryKeys(), pageNumber = 1)
                .flatMapCompletable { localToken ->
                    val ids = ArrayList<String>().apply {
                        addAll(localToken.ids)
                        addAll(token.ids)
                    }
                    token.apply { this.ids = ids }
                    tokenDao.insertToken(token = token)
                }
                .subscribeOn(Schedulers.io())
                .subscribe()
    }

    private fun primaryKeys(): Map<String, Any> {
        return mapOf("isDeleted" to false)
    }
}
