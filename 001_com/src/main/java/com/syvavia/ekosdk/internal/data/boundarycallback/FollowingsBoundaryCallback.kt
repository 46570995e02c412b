/*
 * Keeps a locally stored paging token for one user's follow list in step with server queries, so
 * the paged list can fetch more rows. Construction sends the first query at once, and each
 * end-of-list event reads the stored token to request the next page. Every response is written
 * back as one page-1 record whose ids build up across pages. All work runs fire-and-forget on the
 * IO scheduler.
 */
package com.syvavia.ekosdk.internal.data.boundarycallback

import androidx.paging.PagedList
import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.core.user.AmityFollowRelationship
import com.elvivik.socialcloud.sdk.model.core.follow.AmityFollowStatusFilter
import com.syvavia.ekosdk.internal.api.EkoSocket
import com.syvavia.ekosdk.internal.api.socket.call.Call
import com.syvavia.ekosdk.internal.api.socket.call.FollowQueryConverter
import com.syvavia.ekosdk.internal.api.socket.request.FollowingQueryRequest
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.dao.FollowingQueryTokenDao
import com.syvavia.ekosdk.internal.data.model.FollowingQueryToken
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

internal class FollowingsBoundaryCallback(
    private val userId: String,
    private val filter: AmityFollowStatusFilter,
    val pageSize: Int) : PagedList.BoundaryCallback<AmityFollowRelationship>() {

    private val tokenDao: FollowingQueryTokenDao = UserDatabase.get().followingQueryTokenDao()

    /**
     * The first page is requested as soon as the callback is built, not when the list reports that
     * it is empty.
     */
    init {
        onFirstLoaded()
    }

    private fun onFirstLoaded() {
        val request = FollowingQueryRequest(
            userId = getUserIdParam(userId),
            followStatusFilter = filter.apiKey,
            options = FollowingQueryRequest.FollowQueryOptions(
                limit = pageSize
            )
        )
        this.call(request).subscribeOn(Schedulers.io()).subscribe({}, {})
    }

    override fun onItemAtEndLoaded(itemAtEnd: AmityFollowRelationship) {
        // The key is user id plus the filter's apiKey, matching what call stores. The filter step
        // drops the request when next is null or empty, so the last page sends nothing.
        tokenDao.getQueryTokenByPageNumber(mapOf("userId" to userId, "filter" to filter.apiKey), pageNumber = 1)
            .filter { !it.next.isNullOrEmpty() }
            .flatMapCompletable {
                this.call(
                    request = FollowingQueryRequest(
                        userId = getUserIdParam(userId),
                        followStatusFilter = filter.apiKey,
                        options = FollowingQueryRequest.FollowQueryOptions(token = it.next!!)
                    )
                )
            }
            .subscribeOn(Schedulers.io())
            .subscribe({}, {})
    }

    private fun call(request: FollowingQueryRequest): Completable {
        val call = Call.create(request, FollowQueryConverter())
        // The token is saved as a side effect of a successful response, and ignoreElement leaves
        // the caller only completion or error.
        return EkoSocket.call(call).doOnSuccess { dto ->
            val token = FollowingQueryToken().apply {
                this.userId = this@FollowingsBoundaryCallback.userId
                this.filter = this@FollowingsBoundaryCallback.filter
                // Every response is stored as page 1, so one record per user and filter holds all
                // loaded ids and the latest cursors.
                this.pageNumber = 1
                this.next = dto.paging?.next
                this.previous = dto.paging?.previous
                this.ids = dto.follows?.map { it.id }
                this.updatedAt = AmityCoreClient.getServerTime()
            }
            // A missing previous cursor marks a first page, which replaces the stored record and
            // its ids outright.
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

    private fun updateQueryToken(token: FollowingQueryToken) {
        tokenDao.getQueryTokenByPageNumber(mapOf("userId" to userId, "filter" to filter.apiKey), pageNumber = 1)
                .flatMapCompletable { localToken ->
                    token.apply { ids.addAll(0, localToken.ids) }
                    tokenDao.insertToken(token = token)
                }
                .subscribeOn(Schedulers.io())
                .subscribe()
    }

    private fun getUserIdParam(userId: String): String? {
        // Returns null for the signed-in user, so the request omits the id when querying one's own
        // list.
        return if (userId == AmityCoreClient.getUserId()) null else userId
    }
}
