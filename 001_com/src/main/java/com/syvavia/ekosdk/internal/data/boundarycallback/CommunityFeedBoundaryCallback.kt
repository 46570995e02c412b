/*
 * Pages a community's post feed from the server into local storage so a PagedList can load it. The
 * first page is requested as soon as the object is built. Each time the list reaches its last
 * item, the stored next cursor fetches one more page. Every response is saved as a single page-1
 * query token, keyed by community, sort, deleted flag and feed type, and its id list grows as
 * pages arrive.
 */
package com.syvavia.ekosdk.internal.data.boundarycallback

import androidx.paging.PagedList
import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.social.feed.AmityPost
import com.syvavia.ekosdk.internal.api.EkoSocket
import com.syvavia.ekosdk.internal.api.socket.call.Call
import com.syvavia.ekosdk.internal.api.socket.call.PostQueryConverter
import com.syvavia.ekosdk.internal.api.socket.request.CommunityFeedQueryRequest
import com.syvavia.ekosdk.internal.api.socket.request.FeedQueryOptions
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.dao.CommunityFeedQueryTokenDao
import com.syvavia.ekosdk.internal.data.model.CommunityFeedQueryTokenEntity
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

/**
 * The filter values are sent with every request and also form the token key; pageSize limits only
 * the first request.
 */
class CommunityFeedBoundaryCallback(
    private val communityId: String,
    private val sortOption: String,
    private val isDeleted: Boolean?,
    private val feedType: String,
    val pageSize: Int
) : PagedList.BoundaryCallback<AmityPost>() {

    private val tokenDao: CommunityFeedQueryTokenDao

    init {
        // The first page is requested at construction, since onZeroItemsLoaded is not overridden
        // here.
        tokenDao = UserDatabase.get().communityFeedQueryTokenDao()
        onFirstLoaded()
    }

    private fun onFirstLoaded() {
        // The fixed "community" value is sent alongside feedType.
        val queryRequest = CommunityFeedQueryRequest(
            communityId,
            sortOption,
            isDeleted,
            "community",
            feedType,
            options = FeedQueryOptions(
                limit = pageSize
            )
        )

        // Runs on the io scheduler and nothing waits on it; the token is stored as a side effect
        // inside call.
        call(queryRequest)
            .subscribeOn(Schedulers.io())
            .subscribe({}, {})
    }

    override fun onItemAtEndLoaded(itemAtEnd: AmityPost) {
        // Reads the page-1 token under the same key that call writes. The deleted flag is stored
        // as a string, with null giving an empty string, so false and null use different keys.
        // When next is null or empty the chain completes without a request, which ends paging.
        tokenDao.getQueryTokenByPageNumber(
            mapOf(
                "communityId" to communityId,
                "sortBy" to sortOption,
                "isDeleted" to isDeleted?.toString().orEmpty(),
                "feedType" to feedType
            ),
            1
        )
            .filter { !it.next.isNullOrEmpty() }
            .flatMapCompletable {
                // Later pages send only the cursor, with no limit.
                val queryRequest = CommunityFeedQueryRequest(
                    communityId,
                    sortOption,
                    isDeleted,
                    "community",
                    feedType,
                    options = FeedQueryOptions(
                        next = it.next!!
                    )
                )
                call(queryRequest)
            }
            .subscribeOn(Schedulers.io())
            .subscribe({}, {})
    }

    /**
     * Sends the query over the socket. On success it records the paging cursors and post ids, then
     * reduces the result to plain completion.
     */
    private fun call(queryRequest: CommunityFeedQueryRequest): Completable {
        return EkoSocket.call(Call.create(queryRequest, PostQueryConverter()))
            .doOnSuccess {
                val queryToken = CommunityFeedQueryTokenEntity().apply {
                    communityId = this@CommunityFeedBoundaryCallback.communityId
                    deleted = isDeleted?.toString().orEmpty()
                    sortBy = sortOption
                    feedType = this@CommunityFeedBoundaryCallback.feedType
                    // Every page is saved as page 1, so one row per key holds the latest cursors.
                    pageNumber = 1
                    next = it.paging?.next
                    previous = it.paging?.previous
                    ids = it.posts?.map { it.postId }
                    updatedAt = AmityCoreClient.getServerTime()
                }

                // No previous page means this is the first page, so the token is stored as is
                if (it.paging?.previous == null) {
                    tokenDao.insertToken(queryToken)
                        .subscribeOn(Schedulers.io())
                        .subscribe()

                } else {
                    updateQueryToken(queryToken)
                }
            }
            .ignoreElement()
    }

    /**
     * Merges with the stored row: stored ids [a, b] and a new page [c, d] give [a, b, c, d], saved
     * with the new page's next and previous cursors.
     */
    private fun updateQueryToken(queryToken: CommunityFeedQueryTokenEntity) {
        tokenDao.getQueryTokenByPageNumber(
            mapOf(
                "communityId" to communityId,
                "sortBy" to sortOption,
                "isDeleted" to isDeleted?.toString().orEmpty(),
                "feedType" to feedType
            ),
            1
        )
            .flatMapCompletable {
                queryToken.ids.addAll(0, it.ids)
                tokenDao.insertToken(queryToken)
            }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

}
