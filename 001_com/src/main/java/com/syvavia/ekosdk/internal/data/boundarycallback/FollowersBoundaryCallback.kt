/*
 * Keeps a list of follow relationship ids for each user and filter in the local token table,
 * filled page by page from the socket API. The first page is fetched on construction. Each time
 * the paged list reaches its last item, the stored next cursor drives the next request. call turns
 * each response into a FollowerQueryToken: a first page replaces the stored row, and a later page
 * is merged into it.
 */
package com.syvavia.ekosdk.internal.data.boundarycallback

import androidx.paging.PagedList
import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.core.user.AmityFollowRelationship
import com.elvivik.socialcloud.sdk.model.core.follow.AmityFollowStatusFilter
import com.syvavia.ekosdk.internal.api.EkoSocket
import com.syvavia.ekosdk.internal.api.socket.call.Call
import com.syvavia.ekosdk.internal.api.socket.call.FollowQueryConverter
import com.syvavia.ekosdk.internal.api.socket.request.FollowerQueryRequest
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.dao.FollowerQueryTokenDao
import com.syvavia.ekosdk.internal.data.model.FollowerQueryToken
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

internal class FollowersBoundaryCallback(
        private val userId: String,
        private val filter: AmityFollowStatusFilter,
        val pageSize: Int)
    : PagedList.BoundaryCallback<AmityFollowRelationship>() {

    private val tokenDao: FollowerQueryTokenDao

    init {
        tokenDao = UserDatabase.get().followerQueryTokenDao()
        onFirstLoaded()
    }

    private fun onFirstLoaded() {
        val options = FollowerQueryRequest.FollowQueryOptions(pageSize)
        val request = FollowerQueryRequest(
                getUserIdParam(userId),
                filter.apiKey,
                options
        )

        call(request)
                .subscribeOn(Schedulers.io())
                .subscribe({}, {})

    }

    /**
     * The stored token's next cursor is the only source for the following page; when it is null or
     * empty, no request is sent.
     */
    override fun onItemAtEndLoaded(itemAtEnd: AmityFollowRelationship) {
        tokenDao.getQueryTokenByPageNumber(mapOf(
                "userId" to userId,
                "filter" to filter.apiKey
        ), 1)
                .filter{ !it.next.isNullOrEmpty() }
                .flatMapCompletable {
                    call(FollowerQueryRequest(
                            getUserIdParam(userId),
                            filter.apiKey,
                            FollowerQueryRequest.FollowQueryOptions(next = it.next!!)
                    ))
                }.subscribeOn(Schedulers.io())
                .subscribe({}, {})
    }

    /**
     * Responses are only written to the database; the returned Completable carries no data, and
     * both callers subscribe with an error handler that ignores failures.
     */
    private fun call(request: FollowerQueryRequest): Completable {
        return EkoSocket.call(
                Call.create(
                        request,
                        FollowQueryConverter()
                )
        )
                .doOnSuccess { dto ->
                    val token = FollowerQueryToken()
                    token.userId = userId
                    token.filter = filter
                    // Every page is saved as page number 1, so a single row per user and filter
                    // holds the ids of all pages fetched so far, together with the latest cursors.
                    token.pageNumber = 1
                    token.next = dto.paging?.next
                    token.previous = dto.paging?.previous
                    token.ids = dto.follows?.map { it.id }?.toMutableList() ?: mutableListOf()
                    token.updatedAt = AmityCoreClient.getServerTime()

                    // the first page replaces the stored token, later pages are merged into it
                    val isFirstPage = dto.paging?.previous == null
                    if (isFirstPage) {
                        tokenDao.insertToken(token).subscribeOn(Schedulers.io()).subscribe()
                    } else {
                        updateQueryToken(token)
                    }
                }
                .ignoreElement()
    }

    /**
     * Prepends the stored ids to the new page's ids before overwriting the row: stored ids [a, b]
     * and a new page [c, d] become [a, b, c, d], with the new page's next cursor.
     */
    private fun updateQueryToken(token: FollowerQueryToken) {
        tokenDao.getQueryTokenByPageNumber(mapOf(
                "userId" to userId,
                "filter" to filter.apiKey
        ), 1)
                .flatMapCompletable {
                    token.ids.addAll(0, it.ids)
                    tokenDao.insertToken(token)
                }.subscribeOn(Schedulers.io())
                .subscribe()
    }

    // the current user is queried without an explicit user id
    private fun getUserIdParam(userId: String): String? {
        return if (userId == AmityCoreClient.getUserId()) {
            null
        } else {
            userId
        }
    }

}
