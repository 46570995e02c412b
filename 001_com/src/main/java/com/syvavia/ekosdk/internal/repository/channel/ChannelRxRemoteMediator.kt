/*
 * Turns channel query results from the socket API into query tokens for a paging remote mediator.
 * Each load method builds ChannelQueryOptions, either by offset and limit or by the server's next
 * cursor. It then passes them, with a page number, to one request helper that sends a
 * ChannelQueryRequest built from the fixed channel types, filter and including tags. The same
 * constructor values fill both the primary-key map and the fields set on each token, so the two
 * always agree.
 */
package com.syvavia.ekosdk.internal.repository.channel

import androidx.paging.ExperimentalPagingApi

import com.elvivik.socialcloud.sdk.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelFilter
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.syvavia.ekosdk.EkoChannelWithMembershipAndExtra
import com.syvavia.ekosdk.internal.AmityRxRemoteMediator
import com.syvavia.ekosdk.internal.api.EkoSocket
import com.syvavia.ekosdk.internal.api.socket.call.Call
import com.syvavia.ekosdk.internal.api.socket.call.ChannelQueryConverter
import com.syvavia.ekosdk.internal.api.socket.request.ChannelQueryRequest
import com.syvavia.ekosdk.internal.api.socket.request.ChannelQueryRequest.ChannelQueryOptions
import com.syvavia.ekosdk.internal.data.converter.AmityChannelTypesConverter
import com.syvavia.ekosdk.internal.data.converter.EkoTagsTypeConverter
import com.syvavia.ekosdk.internal.data.dao.EkoChannelQueryTokenDao
import com.syvavia.ekosdk.internal.data.model.EkoChannelQueryToken

import io.reactivex.Maybe

@ExperimentalPagingApi
internal class ChannelRxRemoteMediator(
    private val channelTypes: List<AmityChannel.Type>,
    private val filter: AmityChannelFilter,
    private val includingTags: AmityTags,
    channelQueryTokenDao: EkoChannelQueryTokenDao
) : AmityRxRemoteMediator<EkoChannelWithMembershipAndExtra, EkoChannelQueryToken, EkoChannelQueryTokenDao>(channelQueryTokenDao) {

    override fun loadPage(pageNumber: Int, pageSize: Int): Maybe<EkoChannelQueryToken> {
        // Pages are numbered from 1, so page 3 with size 20 starts at offset (3 - 1) * 20 = 40.
        val options = ChannelQueryOptions(
            offset = (pageNumber - 1) * pageSize,
            limit = pageSize
        )
        return executeRequest(options, pageNumber)
    }

    override fun loadFirstPage(pageSize: Int): Maybe<EkoChannelQueryToken> {
        val options = ChannelQueryOptions(
            offset = 0,
            limit = pageSize
        )
        return executeRequest(options, 1)
    }

    override fun loadNextPage(token: EkoChannelQueryToken, pageSize: Int): Maybe<EkoChannelQueryToken> {
        // Only the cursor from the previous token is sent, with no offset or limit, and the page
        // number is one past the token's.
        val options = ChannelQueryOptions(next = token.next)
        return executeRequest(options, token.pageNumber + 1)
    }

    private fun executeRequest(options: ChannelQueryOptions, pageNumber: Int): Maybe<EkoChannelQueryToken> {
        return ChannelQueryRequest(
            channelTypes = channelTypes.map { it.apiKey },
            filter = filter.apiKey,
            includingTags = includingTags,
            options = options
        ).let {
            EkoSocket.call(
                Call.create(it, ChannelQueryConverter())
            )
        }.filter {
            // A response with no channels ends as an empty Maybe, so no token is emitted for that
            // page.
            it.channelDtoList.isNotEmpty()
        }.map {
            val pageKeyedQueryToken = it.token
            // The page number comes from the caller, not from the server response, and is written
            // into the returned token.
            pageKeyedQueryToken.pageNumber = pageNumber
            pageKeyedQueryToken
        }
    }

    /**
     * Excluding tags are always an empty AmityTags here, which matches the value that
     * applyPrimaryKeysToToken sets on tokens.
     */
    override fun primaryKeys(): Map<String, Any> {
        return mapOf(
            "types" to AmityChannelTypesConverter().typeToJson(channelTypes),
            "filter" to filter.apiKey,
            "includingTags" to EkoTagsTypeConverter().ekoTagsToString(
                includingTags
            ),
            "excludingTags" to EkoTagsTypeConverter().ekoTagsToString(
                AmityTags()
            )
        )
    }

    override fun applyPrimaryKeysToToken(token: EkoChannelQueryToken): EkoChannelQueryToken {
        token.types = channelTypes
        token.filter = filter
        token.includingTags = includingTags
        token.excludingTags = AmityTags()
        return token
    }

    override fun stackFromEnd(): Boolean = false
}
