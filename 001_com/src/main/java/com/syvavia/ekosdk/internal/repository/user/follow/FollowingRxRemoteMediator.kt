/*
 * Pages the list of users one user follows over the socket, for a page-keyed remote mediator. The
 * first page is requested with a page-size limit and later pages with a token from an earlier
 * reply; both requests are sent through call. Each reply is turned into an EkoFollowingQueryToken
 * that keeps the user, the filter, the next and previous page tokens and the ids of the follows
 * returned. The user id and filter go to the base class as the query's parameters, together with
 * the token DAO.
 */
package com.syvavia.ekosdk.internal.repository.user.follow

import androidx.paging.ExperimentalPagingApi

import co.amity.rxremotemediator.AmityQueryTokenDao
import co.amity.rxremotemediator.PageKeyedRxRemoteMediator

import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.model.core.follow.AmityFollowStatusFilter
import com.syvavia.ekosdk.internal.api.EkoSocket
import com.syvavia.ekosdk.internal.api.dto.EkoFollowQueryDto
import com.syvavia.ekosdk.internal.api.socket.call.Call
import com.syvavia.ekosdk.internal.api.socket.call.FollowingPagingQueryConverter
import com.syvavia.ekosdk.internal.api.socket.request.FollowingQueryRequest
import com.syvavia.ekosdk.internal.data.AmityNonce
import com.syvavia.ekosdk.internal.data.model.EkoFollowingQueryToken
import com.syvavia.ekosdk.internal.data.model.EkoUserFollowStatusEntity

import io.reactivex.Single

@ExperimentalPagingApi
internal class FollowingRxRemoteMediator(
    private val userId: String,
    private val filter: AmityFollowStatusFilter,
    tokenDao: AmityQueryTokenDao
) : PageKeyedRxRemoteMediator<EkoUserFollowStatusEntity, EkoFollowingQueryToken>(
    AmityNonce.USER_FOLLOW,
    mapOf(
        "userId" to userId,
        "filter" to filter
    ),
    tokenDao
) {
    override fun fetchFirstPage(pageSize: Int): Single<EkoFollowingQueryToken> {
        val queryOptions: FollowingQueryRequest.FollowQueryOptions = FollowingQueryRequest.FollowQueryOptions(limit = pageSize)
        // For the signed-in user the request's user stays null; any other user id is sent as user.
        val req = if (userId == AmityCoreClient.getUserId()) {
            FollowingQueryRequest(
                user = null,
                status = filter.apiKey,
                options = queryOptions
            )
        } else {
            FollowingQueryRequest(
                user = userId,
                status = filter.apiKey,
                options = queryOptions
            )
        }
        // flatMap with Single.just has the same effect as map here. A reply lacking paging gives
        // null next and previous, and one lacking follows gives an empty followingIds list.
        return call(req)
            .flatMap {
                val next = it.paging?.next
                val previous = it.paging?.previous
                Single.just(EkoFollowingQueryToken(user = userId, filter = filter, next = next, previous = previous, followingIds = it.follows?.map { it.id }.orEmpty()))
            }
    }

    /**
     * Fetches the page a stored token points to and builds its query token exactly as the first
     * page does.
     */
    override fun fetchByToken(token: String): Single<EkoFollowingQueryToken> {
        return fetchDataByToken(token)
            .flatMap {
                val next = it.paging?.next
                val previous = it.paging?.previous
                Single.just(EkoFollowingQueryToken(user = userId, filter = filter, next = next, previous = previous, followingIds = it.follows?.map { it.id }.orEmpty()))
            }
    }

    /**
     * Same request as the first page, but with the token in the options in place of the limit.
     */
    private fun fetchDataByToken(token: String): Single<EkoFollowQueryDto> {
        val queryOptions: FollowingQueryRequest.FollowQueryOptions = FollowingQueryRequest.FollowQueryOptions(token = token)
        val req = if (userId == AmityCoreClient.getUserId()) {
            FollowingQueryRequest(
                user = null,
                status = filter.apiKey,
                options = queryOptions
            )
        } else {
            FollowingQueryRequest(
                user = userId,
                status = filter.apiKey,
                options = queryOptions
            )
        }
        return call(req)
    }

    /**
     * Sends the request with FollowingPagingQueryConverter through EkoSocket; errors from the call
     * reach the caller through the Single.
     */
    private fun call(request: FollowingQueryRequest): Single<EkoFollowQueryDto> {
        return EkoSocket.call(
            Call.create(request, FollowingPagingQueryConverter())
        )
    }
}
