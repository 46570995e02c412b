/*
 * Loads user search results page by page for a Paging list. It requests the first page on
 * construction and, when the list reaches its last item, requests the next page using a token read
 * from the local database. Every response is written to one token row keyed by keyword and sort
 * option, always as page 1. That row holds the next and previous tokens and the user ids gathered
 * so far. The network result itself is discarded, so the list is fed from the database, not from
 * this class.
 */
package com.syvavia.ekosdk.internal.data.boundarycallback

import androidx.paging.PagedList
import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.core.user.AmityUser
import com.syvavia.core.utils.requiredNotEmpty
import com.syvavia.ekosdk.internal.api.EkoSocket
import com.syvavia.ekosdk.internal.api.socket.call.Call
import com.syvavia.ekosdk.internal.api.socket.call.UserQueryConverter
import com.syvavia.ekosdk.internal.api.socket.request.UserQueryRequest
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.dao.UserQueryTokenDao
import com.syvavia.ekosdk.internal.data.model.UserQueryTokenEntity
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

/**
 * pageSize sets only the first request's limit; requests for later pages send just the next token.
 */
class UserBoundaryCallback(private val keyword: String, private val sortOption: String, val pageSize: Int) :
    PagedList.BoundaryCallback<AmityUser>() {

    private val tokenDao: UserQueryTokenDao

    init {
        tokenDao = UserDatabase.get().userQueryTokenDao()
        onFirstLoaded()
    }

    private fun onFirstLoaded() {
        call(UserQueryRequest(
                keyword.requiredNotEmpty(),
                sortOption,
                UserQueryRequest.UserQueryOptions(
                        limit = pageSize
                )
        ))
                .subscribeOn(Schedulers.io())
                .subscribe({}, {})
    }

    /**
     * Does nothing when the stored row's next token is null or empty, which is how reaching the
     * end of the results stops further requests.
     */
    override fun onItemAtEndLoaded(itemAtEnd: AmityUser) {
        tokenDao.getQueryTokenByPageNumber(mapOf(
                "keyword" to keyword,
                "sortBy" to sortOption
        ), 1)
                .filter { !it.next.isNullOrEmpty() }
                .flatMapCompletable {
                    call(
                            UserQueryRequest(
                                    keyword.requiredNotEmpty(),
                                    sortOption,
                                    UserQueryRequest.UserQueryOptions(
                                            nextToken = it.next!!
                                    )
                            ))
                }
                .subscribeOn(Schedulers.io())
                .subscribe({}, {})
    }

    /**
     * Sends the query over the socket and records the returned tokens and user ids in the database
     * before ignoreElement drops the response.
     */
    private fun call(request: UserQueryRequest): Completable {
        return EkoSocket.call(Call.create(request, UserQueryConverter()))
                .doOnSuccess { response ->
                    val token = UserQueryTokenEntity().apply {
                        this.keyword = this@UserBoundaryCallback.keyword
                        this.sortBy = this@UserBoundaryCallback.sortOption
                        // Always page 1, so every response overwrites or extends the same row
                        // instead of adding one row per page.
                        this.pageNumber = 1
                        this.next = response.token?.next
                        this.previous = response.token?.previous
                        this.ids = response.users?.map { it.userId }
                        this.updatedAt = AmityCoreClient.getServerTime()
                    }

                    // The first page replaces the stored token; later pages are merged into it
                    if (response.token?.previous == null) {
                        tokenDao.insertToken(token)
                                .subscribeOn(Schedulers.io())
                                .subscribe()
                    } else {
                        updateQueryToken(token)
                    }
                }
                .ignoreElement()
    }

    private fun updateQueryToken(token: UserQueryTokenEntity) {
        tokenDao.getQueryTokenByPageNumber(mapOf(
                "keyword" to keyword,
                "sortBy" to sortOption
        ), 1)
                .flatMapCompletable {
                    // Prepends the stored ids so the row keeps every loaded page in order: stored
                    // [a, b] plus a response of [c, d] is saved as [a, b, c, d], with the new
                    // page's tokens.
                    token.ids.addAll(0, it.ids)
                    tokenDao.insertToken(token)
                }
                .subscribeOn(Schedulers.io())
                .subscribe()
    }
}
