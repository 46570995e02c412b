/*
 * Pages through a user's feed posts for a Paging list. It first requests a page sized by pageSize,
 * then, each time the list reaches its end, requests the page named by the stored next token.
 * Responses are saved as a single token row keyed by user id, sort option and the deleted filter,
 * always as page 1. That row carries the paging tokens and the post ids collected so far. The
 * posts shown in the Paging list come from the database, not from these calls.
 */
package com.syvavia.ekosdk.internal.data.boundarycallback

import androidx.paging.PagedList
import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.social.feed.AmityPost
import com.syvavia.ekosdk.internal.api.EkoSocket
import com.syvavia.ekosdk.internal.api.socket.call.Call
import com.syvavia.ekosdk.internal.api.socket.call.PostQueryConverter
import com.syvavia.ekosdk.internal.api.socket.request.FeedQueryOptions
import com.syvavia.ekosdk.internal.api.socket.request.UserFeedQueryRequest
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.dao.UserFeedQueryTokenDao
import com.syvavia.ekosdk.internal.data.model.UserFeedQueryTokenEntity
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

class UserFeedBoundaryCallback(
    private val userId: String,
    private val sortOption: String,
    private val isDeleted: Boolean?,
    val pageSize: Int
) :
    PagedList.BoundaryCallback<AmityPost>() {

    private val tokenDao: UserFeedQueryTokenDao

    init {
        tokenDao = UserDatabase.get().userFeedQueryTokenDao()
        onFirstLoaded()
    }

    private fun onFirstLoaded() {
        call(
            UserFeedQueryRequest(
                userId,
                sortOption,
                isDeleted,
                options = FeedQueryOptions(
                    limit = pageSize
                )
            )
        )
            .subscribeOn(Schedulers.io())
            .subscribe({}, {})
    }

    /**
     * isDeleted becomes "true", "false" or "" for the lookup, the same conversion call uses for
     * the deleted column, so a null filter finds the row saved with "". The filter below skips the
     * request when the next token is null or empty, ending paging.
     */
    override fun onItemAtEndLoaded(itemAtEnd: AmityPost) {
        tokenDao.getQueryTokenByPageNumber(
            mapOf(
                "userId" to userId,
                "sortBy" to sortOption,
                "isDeleted" to isDeleted?.toString().orEmpty()
            ), 1
        )
            .filter { !it.next.isNullOrEmpty() }
            .flatMapCompletable {
                // This request carries only nextToken, with no limit, alongside the same user,
                // sort and deleted filter as the first page.
                call(
                    UserFeedQueryRequest(
                        userId,
                        sortOption,
                        isDeleted,
                        options = FeedQueryOptions(
                            nextToken = it.next!!
                        )
                    )
                )
            }
            .subscribeOn(Schedulers.io())
            .subscribe({}, {})
    }

    /**
     * Sends the feed query over the socket and stores the paging tokens and post ids from the
     * response in the database before ignoreElement discards it.
     */
    private fun call(request: UserFeedQueryRequest): Completable {
        return EkoSocket.call(Call.create(request, PostQueryConverter()))
            .doOnSuccess { response ->
                val token = UserFeedQueryTokenEntity().apply {
                    this.userId = this@UserFeedBoundaryCallback.userId
                    this.deleted = this@UserFeedBoundaryCallback.isDeleted?.toString().orEmpty()
                    this.sortBy = this@UserFeedBoundaryCallback.sortOption
                    // Fixed at page 1, so each query key keeps one row that is overwritten or
                    // extended rather than one row per page.
                    this.pageNumber = 1
                    this.next = response.paging?.next
                    this.previous = response.paging?.previous
                    this.ids = response.posts?.map { it.postId }
                    this.updatedAt = AmityCoreClient.getServerTime()
                }

                // The first page replaces the stored token; later pages are merged into it
                if (response.paging?.previous == null) {
                    tokenDao.insertToken(token)
                        .subscribeOn(Schedulers.io())
                        .subscribe()
                } else {
                    updateQueryToken(token)
                }
            }
            .ignoreElement()
    }

    private fun updateQueryToken(token: UserFeedQueryTokenEntity) {
        tokenDao.getQueryTokenByPageNumber(
            mapOf(
                "userId" to userId,
                "sortBy" to sortOption,
                "isDeleted" to isDeleted?.toString().orEmpty()
            ), 1
        )
            .flatMapCompletable {
                // Stored ids go before the new page's ids, so stored [p1, p2] with a response of
                // [p3] becomes [p1, p2, p3]; the saved tokens are those of the newest page.
                token.ids.addAll(0, it.ids)
                tokenDao.insertToken(token)
            }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }
}
