/*
 * Each concrete mediator supplies one server call, request(limit, token). The base classes turn
 * that call into a first-page fetch or a by-token fetch, bridge RxJava 3 results to RxJava 2, and
 * store every response through PostQueryPersister. PostMediator builds its query token from a
 * dynamic key creator and can also stream the latest stored matching post into the list.
 * RankedPostMediator lets each subclass pick its own token type. Because each mediator's key
 * creator is built from the same filters its request sends, the two must be changed together
 * whenever a filter is added.
 */
package com.elvivik.socialcloud.sdk.social.data.post.paging

import androidx.paging.ExperimentalPagingApi
import co.amity.rxbridge.toRx2
import com.elvivik.socialcloud.sdk.api.social.post.query.AmityUserFeedSortOption
import com.elvivik.socialcloud.sdk.model.social.feed.AmityFeedType
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.post.PostLocalDataStore
import com.elvivik.socialcloud.sdk.social.data.post.PostModelMapper
import com.elvivik.socialcloud.sdk.social.data.post.PostQueryPersister
import com.elvivik.socialcloud.sdk.social.data.post.PostRemoteDataStore
import com.syvavia.ekosdk.internal.PostEntity
import com.syvavia.ekosdk.internal.api.dto.EkoPostQueryDto
import com.syvavia.ekosdk.internal.data.AmityNonce
import com.syvavia.ekosdk.internal.data.model.CustomPostRankingQueryToken
import com.syvavia.ekosdk.internal.data.model.GlobalFeedQueryToken
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.syvavia.ekosdk.internal.keycreator.QueryStreamKeyCreator
import com.syvavia.ekosdk.internal.mediator.DynamicQueryStreamMediator
import com.syvavia.ekosdk.internal.mediator.QueryStreamMediator
import com.syvavia.ekosdk.internal.token.DynamicQueryStreamQueryToken
import com.syvavia.ekosdk.internal.token.QueryStreamQueryToken
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

/*
 * The mediators of the post queries: each pages one server query into the post table, under the
 * nonce its paging DAO reads back with.
 */

/**
 * A query whose list also takes in newly stored posts that match it (a post just created).
 */
@OptIn(ExperimentalPagingApi::class)
internal abstract class PostMediator(nonce: Int, keyCreator: DynamicQueryStreamKeyCreator, private val followsNewPosts: Boolean = true) :
    DynamicQueryStreamMediator<PostEntity, EkoPostQueryDto, AmityPost>(nonce, keyCreator) {

    /**
     * The server call for one page. The two callers below pass either a limit for the first page
     * or a token for a later page, never both.
     */
    abstract fun request(limit: Int?, token: String?): io.reactivex.rxjava3.core.Single<EkoPostQueryDto>

    /**
     * Maps the newest stored post for this key creator and nonce to AmityPost. When
     * followsNewPosts is false, the Flowable completes at once without emitting, so stored posts
     * never join on their own.
     */
    override fun provideReactorPublisher(): Flowable<AmityPost> =
        if (followsNewPosts) PostLocalDataStore().getLatestPost(dynamicQueryStreamKeyCreator, nonce).map(PostModelMapper()::map).toRx2()
        else Flowable.empty()

    /**
     * The first page sends the page size as its limit and no token.
     */
    override fun getFirstPageRequest(pageSize: Int): Single<EkoPostQueryDto> = request(pageSize, null).toRx2()

    /**
     * Later pages go by the token alone, with a null limit, so the server decides how many posts
     * follow.
     */
    override fun getFetchByTokenRequest(token: String): Single<EkoPostQueryDto> = request(null, token).toRx2()

    /**
     * Every page, first or later, is written through the same persister, as a Completable bridged
     * to RxJava 2.
     */
    override fun persistResponse(dto: EkoPostQueryDto): Completable = PostQueryPersister().persist(dto).toRx2()

    /**
     * Keeps the next and previous tokens and the page's post ids in server order, bound to the
     * dynamic key creator that names this query.
     */
    override fun convertResponseToQueryToken(dto: EkoPostQueryDto): QueryStreamQueryToken =
        DynamicQueryStreamQueryToken(dynamicQueryStreamKeyCreator, dto.paging.next, dto.paging.previous, dto.posts.map { it.postId })
}

/**
 * Pages one user's feed under USER_FEED_V5. The key creator takes the same six filters as the
 * request, in a different order.
 */
internal class UserFeedMediator(
    private val userId: String,
    private val sortOption: AmityUserFeedSortOption,
    private val isDeleted: Boolean?,
    private val feedSources: List<String>,
    private val parentOnly: Boolean,
    private val dataTypes: List<AmityPost.DataType>,
) : PostMediator(AmityNonce.USER_FEED_V5, UserFeedKeyCreator(userId, sortOption.apiKey, isDeleted, dataTypes, feedSources, parentOnly)) {
    /**
     * The sort option and the data types go to the server as their apiKey strings.
     */
    override fun request(limit: Int?, token: String?) = PostRemoteDataStore().getUserFeed(
        userId, sortOption.apiKey, isDeleted, dataTypes.map { it.apiKey }, feedSources, parentOnly, limit, token
    )
}

/**
 * Pages the posts of one community for a feed type and sort, under COMMUNITY_FEED.
 */
internal class CommunityFeedMediator(
    private val communityId: String,
    private val feedType: AmityFeedType,
    private val sortBy: String,
    private val isDeleted: Boolean?,
    private val dataTypes: List<AmityPost.DataType>,
) : PostMediator(AmityNonce.COMMUNITY_FEED, CommunityFeedKeyCreator(communityId, feedType, sortBy, isDeleted, dataTypes)) {
    /**
     * Uses the general post query with TARGET_COMMUNITY as target type, and passes null in the
     * slot between the data-type keys and the limit.
     */
    override fun request(limit: Int?, token: String?) = PostRemoteDataStore().queryPosts(
        AmityPost.TARGET_COMMUNITY, communityId, feedType.apiKey, sortBy, isDeleted, dataTypes.map { it.apiKey }, null, limit, token
    )
}

/**
 * Takes in only what the server matched.
 */
internal class SemanticSearchPostMediator(
    private val query: String,
    private val targetType: String?,
    private val targetId: String?,
    private val dataTypes: List<AmityPost.DataType>,
    private val parentOnly: Boolean,
) : PostMediator(AmityNonce.SEMANTIC_SEARCH_POST_LIST, SemanticSearchPostKeyCreator(query, targetType, targetId, dataTypes, parentOnly), followsNewPosts = false) {
    /**
     * Sends the text query, the optional target type and id, the data-type keys and parentOnly as
     * they are given.
     */
    override fun request(limit: Int?, token: String?) = PostRemoteDataStore().semanticSearchPosts(
        query, targetType, targetId, dataTypes.map { it.apiKey }, parentOnly, limit, token
    )
}

/**
 * A query the server alone orders (a ranked feed, a search): its list shows the fetched pages only.
 */
@OptIn(ExperimentalPagingApi::class)
internal abstract class RankedPostMediator(nonce: Int, keyCreator: QueryStreamKeyCreator) :
    QueryStreamMediator<PostEntity, EkoPostQueryDto>(nonce, keyCreator) {

    /**
     * Same contract as in PostMediator: a limit for the first page, or a token for a later one.
     */
    abstract fun request(limit: Int?, token: String?): io.reactivex.rxjava3.core.Single<EkoPostQueryDto>

    /**
     * The fetches and the persisting match PostMediator's, but no stored post is streamed in, and
     * the token comes from each subclass.
     */
    override fun getFirstPageRequest(pageSize: Int): Single<EkoPostQueryDto> = request(pageSize, null).toRx2()

    override fun getFetchByTokenRequest(token: String): Single<EkoPostQueryDto> = request(null, token).toRx2()

    override fun persistResponse(dto: EkoPostQueryDto): Completable = PostQueryPersister().persist(dto).toRx2()
}

/**
 * Pages the global feed under GLOBAL_FEED. Its query token also keeps dataTypes next to the paging
 * tokens and post ids.
 */
internal class GlobalFeedMediator(private val dataTypes: List<AmityPost.DataType>) : RankedPostMediator(AmityNonce.GLOBAL_FEED, GlobalFeedKeyCreator(dataTypes)) {
    override fun request(limit: Int?, token: String?) = PostRemoteDataStore().getGlobalFeed(dataTypes.map { it.apiKey }, limit, token)

    override fun convertResponseToQueryToken(dto: EkoPostQueryDto): QueryStreamQueryToken =
        GlobalFeedQueryToken(dto.paging.next, dto.paging.previous, dto.posts.map { it.postId }, dataTypes)
}

/**
 * Shares GlobalFeedKeyCreator with GlobalFeedMediator; the two differ only in nonce
 * (GLOBAL_FEED_V5), server call and token type.
 */
internal class CustomRankingFeedMediator(private val dataTypes: List<AmityPost.DataType>) : RankedPostMediator(AmityNonce.GLOBAL_FEED_V5, GlobalFeedKeyCreator(dataTypes)) {
    override fun request(limit: Int?, token: String?) = PostRemoteDataStore().getCustomRankingFeed(dataTypes.map { it.apiKey }, limit, token)

    override fun convertResponseToQueryToken(dto: EkoPostQueryDto): QueryStreamQueryToken =
        CustomPostRankingQueryToken(dto.paging.next, dto.paging.previous, dto.posts.map { it.postId }, dataTypes)
}

/**
 * A hashtag search: the key creator gets only the hashtags and data types, with its three other
 * slots null.
 */
internal class SearchPostMediator(
    private val hashtags: List<String>,
    private val dataTypes: List<AmityPost.DataType>,
) : RankedPostMediator(AmityNonce.SEARCH_POST_LIST, SearchPostKeyCreator(null, null, hashtags, null, dataTypes)) {
    override fun request(limit: Int?, token: String?) =
        PostRemoteDataStore().searchPostsByHashtag(hashtags, dataTypes.map { it.apiKey }, limit, token)

    /**
     * Unlike the two feeds, uses the plain token bound to this mediator's own key creator.
     */
    override fun convertResponseToQueryToken(dto: EkoPostQueryDto): QueryStreamQueryToken =
        QueryStreamQueryToken(queryStreamKeyCreator, dto.paging.next, dto.paging.previous, dto.posts.map { it.postId })
}
