/*
 * Loads channel members page by page from the socket API for one set of channel, roles, filter and
 * sort, and returns a query token for each page. The first page starts at skip 0. Later loads
 * either skip by page number or follow the server's next cursor taken from the previous token.
 * Every load goes through executeRequest, which builds the request, drops empty pages and stamps
 * the page number on the returned token. primaryKeys and applyPrimaryKeysToToken tie stored tokens
 * to the same four query parameters.
 */
package com.syvavia.ekosdk.internal.repository.channel

import androidx.paging.ExperimentalPagingApi
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelMembershipFilter
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.syvavia.ekosdk.internal.AmityRxRemoteMediator
import com.syvavia.ekosdk.internal.api.EkoSocket
import com.syvavia.ekosdk.internal.api.socket.call.Call
import com.syvavia.ekosdk.internal.api.socket.call.ChannelMembershipGetQueryConverter
import com.syvavia.ekosdk.internal.api.socket.request.ChannelMembershipQueryRequest
import com.syvavia.ekosdk.internal.data.converter.EkoRolesTypeConverter
import com.syvavia.ekosdk.internal.data.dao.EkoChannelMembershipQueryTokenDao
import com.syvavia.ekosdk.internal.data.model.EkoChannelMembershipQueryToken
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity
import io.reactivex.Maybe

@ExperimentalPagingApi
class ChannelMembershipRxRemoteMediator(
    private val channelId: String,
    private val roles: AmityRoles,
    private val filter: AmityChannelMembershipFilter,
    private val sortBy: String,
    membershipQueryTokenDao: EkoChannelMembershipQueryTokenDao
) : AmityRxRemoteMediator<ChannelMembershipEntity, EkoChannelMembershipQueryToken, EkoChannelMembershipQueryTokenDao>(
    membershipQueryTokenDao
) {

    override fun loadPage(pageNumber: Int, pageSize: Int): Maybe<EkoChannelMembershipQueryToken> {
        // Page numbers start at 1: page 3 with a page size of 20 gives skip 40 and limit 20.
        val channelMembershipQueryOptions = ChannelMembershipQueryRequest.ChannelMembershipQueryOptions(
            skip = (pageNumber - 1) * pageSize,
            limit = pageSize
        )
        return executeRequest(channelMembershipQueryOptions, pageNumber)
    }

    override fun loadFirstPage(pageSize: Int): Maybe<EkoChannelMembershipQueryToken> {
        val channelMembershipQueryOptions = ChannelMembershipQueryRequest.ChannelMembershipQueryOptions(
            skip = 0,
            limit = pageSize
        )
        return executeRequest(channelMembershipQueryOptions, 1)
    }

    override fun loadNextPage(
        token: EkoChannelMembershipQueryToken,
        pageSize: Int
    ): Maybe<EkoChannelMembershipQueryToken> {
        // Only the server cursor is sent here and pageSize is not used. The new token's page
        // number is the previous token's page number plus one.
        val channelMembershipQueryOptions = ChannelMembershipQueryRequest.ChannelMembershipQueryOptions(
            next = token.next
        )
        return executeRequest(channelMembershipQueryOptions, token.pageNumber + 1)
    }

    private fun executeRequest(
        options: ChannelMembershipQueryRequest.ChannelMembershipQueryOptions,
        pageNumber: Int
    ): Maybe<EkoChannelMembershipQueryToken> {
        return EkoSocket.call(
            Call.create(
                when (roles.isEmpty()) {
                    true -> null
                    else -> roles
                }?.let {
                    ChannelMembershipQueryRequest(
                        channelId,
                        it,
                        filter.apiKey,
                        sortBy,
                        options
                    )
                } ?: ChannelMembershipQueryRequest(
                    channelId,
                    null,
                    filter.apiKey,
                    sortBy,
                    options
                ),
                ChannelMembershipGetQueryConverter()
            )
        ).filter {
            // A response with no members makes the Maybe complete without a token.
            it.channelMembershipDtoList.isNotEmpty()
        }.map { it.token.apply { this.pageNumber = pageNumber } }
    }

    /**
     * The roles are stored as a string made by EkoRolesTypeConverter. Tokens stored for a
     * different channel, role set, filter or sort therefore do not match these keys.
     */
    override fun primaryKeys(): Map<String, Any?> = mapOf(
        "channelId" to channelId,
        "roles" to EkoRolesTypeConverter().ekoRolesToString(roles),
        "filter" to filter.apiKey,
        "sortBy" to sortBy
    )

    override fun applyPrimaryKeysToToken(token: EkoChannelMembershipQueryToken): EkoChannelMembershipQueryToken {
        token.channelId = channelId
        token.roles = roles
        token.filter = filter
        token.sortBy = sortBy
        return token
    }

    /**
     * Pages are not stacked from the end.
     */
    override fun stackFromEnd(): Boolean = false
}
