/*
 * Fetches channel membership search results over the socket in cursor-based pages. Each response
 * is reduced to a ChannelMembershipSearchQueryToken that holds the query parameters, the next and
 * previous cursors and the member user ids. fetchFirstPage sends an offset-0 request, while
 * fetchByToken follows a cursor string. Both build the same SearchChannelMembershipQueryRequest
 * from the constructor's channel id, roles, membership filters and keyword and send it through the
 * shared call helper. The constructor values also form the key map passed to the paging base
 * class.
 */
package com.syvavia.ekosdk.internal.repository.channel

import androidx.paging.ExperimentalPagingApi

import co.amity.rxremotemediator.AmityQueryTokenDao
import co.amity.rxremotemediator.PageKeyedRxRemoteMediator

import com.elvivik.socialcloud.sdk.api.chat.member.query.AmityChannelMembership
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.syvavia.ekosdk.internal.api.EkoSocket
import com.syvavia.ekosdk.internal.api.dto.EkoSearchChannelMembershipListDto
import com.syvavia.ekosdk.internal.api.socket.call.Call
import com.syvavia.ekosdk.internal.api.socket.call.ChannelMembershipSearchQueryConverter
import com.syvavia.ekosdk.internal.api.socket.request.SearchChannelMembershipQueryRequest
import com.syvavia.ekosdk.internal.api.socket.request.SearchChannelMembershipQueryRequest.SearchChannelMembershipQueryOptions
import com.syvavia.ekosdk.internal.data.AmityNonce
import com.syvavia.ekosdk.internal.data.model.ChannelMembershipSearchQueryToken
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity

import io.reactivex.Single

/**
 * A null keyword is keyed as an empty string, so a null search and an empty search produce the
 * same key map.
 */
@ExperimentalPagingApi
class SearchMembershipRxRemoteMediator(
    private val channelId: String,
    private val roles: AmityRoles,
    private val filters: List<AmityChannelMembership>,
    private val keyword: String?,
    tokenDao: AmityQueryTokenDao
) : PageKeyedRxRemoteMediator<ChannelMembershipEntity, ChannelMembershipSearchQueryToken>(
    AmityNonce.CHANNEL_MEMBERSHIP,
    mapOf(
        "channelId" to channelId,
        "roles" to roles,
        "memberships" to filters,
        "search" to (keyword ?: "")
    ),
    tokenDao
) {
    fun fetchByToken(token: String): Single<ChannelMembershipSearchQueryToken> {
        return fetchDataByToken(token = token)
            .flatMap {
                // A response without a token leaves both cursors null in the returned query token.
                val next = it.token?.next
                val prev = it.token?.previous
                val userIds = it.channelMembershipDtoList.map { channelMembership ->
                    channelMembership.userId
                }
                Single.just(
                    ChannelMembershipSearchQueryToken(
                        this.channelId,
                        roles,
                        filters,
                        keyword,
                        next,
                        prev,
                        userIds
                    )
                )
            }
    }

    fun fetchFirstPage(pageSize: Int): Single<ChannelMembershipSearchQueryToken> {
        val options = SearchChannelMembershipQueryOptions(
            offset = 0,
            limit = pageSize
        )
        // An empty roles set is sent as null in the request, while the returned token still
        // records the original roles.
        val requestRoles = if (roles.isEmpty()) null else roles
        return SearchChannelMembershipQueryRequest(
            channelId = channelId,
            roles = requestRoles,
            memberShip = filters.map { it.apiKey },
            options = options,
            term = keyword,
        ).let {
            call(request = it)
        }.flatMap {
            val next = it.token?.next
            // A null member list becomes an empty id list, and the previous cursor is always null
            // for the first page.
            val userIds = it.channelMembershipDtoList?.map { member -> member.userId } ?: listOf()
            return@flatMap Single.just(
                ChannelMembershipSearchQueryToken(
                    channelId,
                    roles,
                    filters,
                    keyword,
                    next,
                    null,
                    userIds
                )
            )
        }
    }

    /**
     * Only the cursor is set in the options, with no offset or limit, while roles, filters and
     * keyword match fetchFirstPage.
     */
    private fun fetchDataByToken(token: String): Single<EkoSearchChannelMembershipListDto> {
        val options = SearchChannelMembershipQueryOptions(
            next = token
        )
        val requestRoles = if (roles.isEmpty()) null else roles
        return SearchChannelMembershipQueryRequest(
            channelId = channelId,
            roles = requestRoles,
            memberShip = filters.map { it.apiKey },
            options = options,
            term = keyword
        ).let {
            call(request = it)
        }
    }

    /**
     * Pairs the request with its converter and returns the socket call as a Single of the
     * membership list DTO.
     */
    private fun call(request: SearchChannelMembershipQueryRequest): Single<EkoSearchChannelMembershipListDto> =
        EkoSocket.call(
            Call.create(
                request,
                ChannelMembershipSearchQueryConverter()
            )
        )
}
