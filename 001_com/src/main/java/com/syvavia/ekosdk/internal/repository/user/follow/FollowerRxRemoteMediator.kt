/*
 * Pages one user's follower list over the socket for a page-keyed remote mediator. The first page
 * is asked for with a page-size limit and later pages with a token from an earlier reply, and both
 * requests go out through call. Each reply becomes an EkoFollowerQueryToken holding the user, the
 * filter, the next and previous page tokens and the ids of the follows returned. The user id and
 * filter are handed to the base class as the query's parameters, along with the token DAO.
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
import com.syvavia.ekosdk.internal.api.socket.call.FollowerPagingQueryConverter
import com.syvavia.ekosdk.internal.api.socket.request.FollowerQueryRequest
import com.syvavia.ekosdk.internal.data.AmityNonce
import com.syvavia.ekosdk.internal.data.model.EkoFollowerQueryToken
import com.syvavia.ekosdk.internal.data.model.EkoUserFollowStatusEntity

import io.reactivex.Single

@ExperimentalPagingApi
internal class FollowerRxRemoteMediator(
    private val userId: String,
    private val filter: AmityFollowStatusFilter,
    tokenDao: AmityQueryTokenDao
) : PageKeyedRxRemoteMediator<EkoUserFollowStatusEntity, EkoFollowerQueryToken>(
    AmityNonce.USER_FOLLOW,
    mapOf(
        "userId" to userId,
        "filter" to filter
    ),
    tokenDao
) {
    override fun fetchFirstPage(pageSize: Int): Single<EkoFollowerQueryToken> {
        val queryOptions: FollowerQueryRequest.FollowQueryOptions = FollowerQueryRequest.FollowQueryOptions(limit = pageSize)
        // The user id is compared with the signed-in user's id: for that user the request's user
        // is left null, and any other id is sent as user.
        val req = if (userId == AmityCoreClient.getUserId()) {
            FollowerQueryRequest(
                user = null,
                status = filter.apiKey,
                options = queryOptions
            )
        } else {
            FollowerQueryRequest(
                user = userId,
                status = filter.apiKey,
                options = queryOptions
            )
        }
        return call(req)
            .map {
                // Paging and follows may both be absent. Missing paging leaves next and previous
                // null, and missing follows gives an empty id list; a reply with follows a and b
                // and no paging yields followerIds [a, b] and next null.
                val next = it.paging?.next
                val previous = it.paging?.previous
                EkoFollowerQueryToken(user = userId, filter = filter, next = next, previous = previous, followerIds = it.follows?.map { it.id }.orEmpty())
            }
    }

    /**
     * Loads the page named by a token from an earlier reply and maps it the same way as the first
     * page, so every token carries the same user and filter.
     */
    override fun fetchByToken(token: String): Single<EkoFollowerQueryToken> {
        return fetchDataByToken(token)
            .map {
                val next = it.paging?.next
                val previous = it.paging?.previous
                EkoFollowerQueryToken(user = userId, filter = filter, next = next, previous = previous, followerIds = it.follows?.map { it.id }.orEmpty())
            }
    }

    /**
     * Builds the same request as the first page, with the token in the options instead of a limit.
     */
    private fun fetchDataByToken(token: String): Single<EkoFollowQueryDto> {
        val queryOptions: FollowerQueryRequest.FollowQueryOptions = FollowerQueryRequest.FollowQueryOptions(token = token)
        val req = if (userId == AmityCoreClient.getUserId()) {
            FollowerQueryRequest(
                user = null,
                status = filter.apiKey,
                options = queryOptions
            )
        } else {
            FollowerQueryRequest(
                user = userId,
                status = filter.apiKey,
                options = queryOptions
            )
        }
        return call(req)
    }

    /**
     * Pairs the request with FollowerPagingQueryConverter and sends it through EkoSocket; the
     * Single emits the converted reply or the call's error.
     */
    private fun call(request: FollowerQueryRequest): Single<EkoFollowQueryDto> {
        return EkoSocket.call(
            Call.create(request, FollowerPagingQueryConverter())
        )
    }
}
