/*
 * A deprecated paging mediator that fetches a community's posts over the socket and records each
 * page as a token. Each token holds the returned post ids, the paging cursors, the page number and
 * the server time. The first page and numbered pages send only a page size, while the next page
 * sends only the previous token's next cursor. Each token carries the constructor's filters, which
 * also serve as its primary keys.
 */
package com.syvavia.ekosdk.internal.repository.post

import androidx.paging.ExperimentalPagingApi
import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.social.feed.AmityPost
import com.syvavia.ekosdk.internal.AmityRxRemoteMediator
import com.syvavia.ekosdk.internal.PostEntity
import com.syvavia.ekosdk.internal.api.EkoSocket
import com.syvavia.ekosdk.internal.api.mapper.CommunityFeedQueryConverter
import com.syvavia.ekosdk.internal.api.socket.call.Call
import com.syvavia.ekosdk.internal.api.socket.request.CommunityFeedQueryRequest
import com.syvavia.ekosdk.internal.api.socket.request.FeedQueryOptions
import com.syvavia.ekosdk.internal.data.dao.CommunityFeedQueryTokenDao
import com.syvavia.ekosdk.internal.data.model.CommunityFeedQueryTokenEntity
import io.reactivex.Maybe

@Deprecated("Use CommunityPostRxRemoteMediator")
@ExperimentalPagingApi
class CommunityFeedRxRemoteMediator(
        private val communityId: String,
        private val sortBy: String,
        private val isDeleted: Boolean?,
        private val feedType: String,
        private val postTypes: List<AmityPost.DataType>,
        communityFeedQueryTokenDao: CommunityFeedQueryTokenDao)
    : AmityRxRemoteMediator<PostEntity, CommunityFeedQueryTokenEntity, CommunityFeedQueryTokenDao>(communityFeedQueryTokenDao) {
    /**
     * Returns null when no post types are given, so the request carries no type filter. Otherwise
     * it returns the apiKeys in list order, unsorted, unlike the key string.
     */
    private fun getDataTypes(): List<String>? {
        return if (postTypes.isNotEmpty()) {
            val typeArrayList: MutableList<String> = ArrayList()
            for (type in postTypes) {
                typeArrayList.add(type.apiKey)
            }
            return typeArrayList
        } else {
            null
        }
    }

    override fun loadPage(pageNumber: Int, pageSize: Int): Maybe<CommunityFeedQueryTokenEntity> {
        val options = FeedQueryOptions(pageSize)
        // The page number is not sent in the request; it is only recorded on the resulting token.
        return executeRequest(options, pageNumber)
    }

    override fun loadFirstPage(pageSize: Int): Maybe<CommunityFeedQueryTokenEntity> {
        val options = FeedQueryOptions(pageSize)
        return executeRequest(options, 1)
    }

    override fun loadNextPage(token: CommunityFeedQueryTokenEntity, pageSize: Int): Maybe<CommunityFeedQueryTokenEntity> {
        // Page size is null here and only the stored cursor is sent; the page number goes up by
        // one, so a token on page 3 yields page 4.
        val options = FeedQueryOptions(
                null,
                token.next
        )
        return executeRequest(options, token.pageNumber + 1)
    }

    private fun executeRequest(options: FeedQueryOptions, pageNumber: Int): Maybe<CommunityFeedQueryTokenEntity> {
        // The fourth argument is always the literal "community"; the other filters come from the
        // constructor.
        val request = CommunityFeedQueryRequest(
                communityId,
                sortBy,
                isDeleted,
                "community",
                feedType,
                getDataTypes(),
                options
        )
        // The converter receives the same primary keys that are written onto tokens.
        return EkoSocket.call(Call.create(request, CommunityFeedQueryConverter(primaryKeys())))
                .map { result ->
                    CommunityFeedQueryTokenEntity().also {
                        it.updatedAt = AmityCoreClient.getServerTime()
                        it.pageNumber = pageNumber
                        // A response without paging leaves both cursors null.
                        it.next = result.paging?.next
                        it.previous = result.paging?.previous
                        // Post ids are kept in response order.
                        it.ids = result.posts.map { it.postId }
                    }
                }.toMaybe()
    }

    override fun primaryKeys(): Map<String, Any> {
        return mapOf("communityId" to communityId,
                "sortBy" to sortBy,
                "feedType" to feedType,
                "isDeleted" to (isDeleted?.toString() ?: ""),
                "postTypes" to getPostTypesString())
    }

    override fun applyPrimaryKeysToToken(token: CommunityFeedQueryTokenEntity): CommunityFeedQueryTokenEntity {
        // Writes the same values as primaryKeys, so stored tokens match the keys this query looks
        // up.
        return token.also {
            it.communityId = communityId
            it.sortBy = sortBy
            it.feedType = feedType
            it.deleted = isDeleted?.toString() ?: ""
            it.postTypes = getPostTypesString()
        }
    }
    private fun getPostTypesString():String{
        var typesString = StringBuilder()
        // Sorting makes the key independent of list order; types with apiKeys "b" and "a" give
        // "ab" in either order.
        postTypes.sortedBy { it.apiKey }.forEach {
            typesString.append(it.apiKey)
        }
        return typesString.toString()
    }

    override fun stackFromEnd(): Boolean {
        // Paging does not start from the end of the list.
        return false
    }
}
