/*
 * Joins server calls to local storage for posts. Each write goes to PostRemoteDataStore, and its
 * answer is handed to PostQueryPersister, which stores streams, polls, files, users and then posts
 * before the returned Completable or Single finishes. Single-post reads go to PostLocalDataStore
 * and are mapped by PostModelMapper. Feed methods build Paging 3 pagers that pair a mediator,
 * which fetches and records pages, with a DAO PagingSource, which reads those pages back from the
 * post table. Each call creates fresh data-store, persister and mapper instances, so the
 * repository holds no state beyond its page-size constant.
 */
package com.elvivik.socialcloud.sdk.social.data.post

import androidx.paging.ExperimentalPagingApi
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import co.amity.rxbridge.toRx3
import com.elvivik.socialcloud.sdk.api.social.post.query.AmityUserFeedSortOption
import com.elvivik.socialcloud.sdk.model.core.link.AmityLink
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.core.producttag.AmityAttachmentProductTags
import com.elvivik.socialcloud.sdk.model.core.producttag.AmityProductTag
import com.elvivik.socialcloud.sdk.model.social.feed.AmityFeedType
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.model.social.post.AmityPostAttachment
import com.elvivik.socialcloud.sdk.social.data.post.paging.CommunityFeedMediator
import com.elvivik.socialcloud.sdk.social.data.post.paging.CustomRankingFeedMediator
import com.elvivik.socialcloud.sdk.social.data.post.paging.ForYouFeedMediator
import com.elvivik.socialcloud.sdk.social.data.post.paging.GlobalFeedMediator
import com.elvivik.socialcloud.sdk.social.data.post.paging.SearchPostMediator
import com.elvivik.socialcloud.sdk.social.data.post.paging.SemanticSearchPostMediator
import com.elvivik.socialcloud.sdk.social.data.post.paging.UserFeedMediator
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.PostEntity
import com.syvavia.ekosdk.internal.api.dto.EkoPostQueryDto
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.mediator.QueryStreamMediator
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagerCreator
import com.syvavia.ekosdk.internal.paging.QueryStreamPagerCreator
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single

/**
 * Posts and feeds: server calls, whose answers are stored before they are read back from the post
 * table. Posts come out as PostModelMapper makes them; the domain use cases compose them.
 */
@OptIn(ExperimentalPagingApi::class)
class PostRepository {

    /**
     * A new persister is made for each DTO. It is used as a method reference in every
     * `flatMapCompletable` below.
     */
    private fun persist(dto: EkoPostQueryDto): Completable = PostQueryPersister().persist(dto)

    /**
     * Creates the post and gives its id once it is stored.
     */
    fun createPostV4(
        targetType: String,
        targetId: String,
        data: JsonObject,
        attachments: List<AmityPostAttachment>?,
        dataType: AmityPost.DataType?,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>?,
        hashtags: List<String>?,
        tags: List<String>?,
    ): Single<String> {
        // An empty attachment list is sent as null, like no attachments. `dataType` is sent as its
        // `apiKey`, or null when not given.
        val request = PostCreateRequest(
            targetType, targetId, data, attachments?.ifEmpty { null }, dataType?.apiKey, metadata, mentionees, hashtags, tags
        )
        // The returned id is that of the first post in the answer, and it is emitted only after
        // the whole answer is stored. If the answer has no posts, `first()` throws
        // NoSuchElementException inside `flatMap`, and the Single ends with that error.
        return PostRemoteDataStore().createPost(request)
            .flatMap { dto -> persist(dto).toSingleDefault(dto.posts.first().postId) }
    }

    /**
     * Completes once the answer is stored. The post itself is read through `observePost` or
     * `getPostNow`.
     */
    fun fetchPost(postId: String): Completable = PostRemoteDataStore().getPost(postId).flatMapCompletable(::persist)

    /**
     * Emits a freshly mapped post every time the local Flowable for that id emits.
     */
    fun observePost(postId: String): Flowable<AmityPost> = PostLocalDataStore().observePost(postId).map(PostModelMapper()::map)

    fun getPostNow(postId: String): AmityPost? = PostLocalDataStore().getPost(postId)?.let(PostModelMapper()::map)

    /**
     * Results keep the order of `postIds` and skip ids that are not stored. For example, asking
     * for [a, b, c] when only c and a are stored gives [a, c].
     */
    fun getPostsNow(postIds: List<String>): List<AmityPost> = PostLocalDataStore().getPosts(postIds).map(PostModelMapper()::map)

    fun editPost(
        postId: String,
        data: JsonObject?,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>?,
        attachments: List<AmityPostAttachment>?,
        hashtags: List<String>?,
        tags: List<String>?,
        links: List<AmityLink>?,
        productTags: List<AmityProductTag.Text>?,
        attachmentProductTags: AmityAttachmentProductTags?,
        roomProductTags: List<AmityProductTag.Media>?,
        pinnedProductId: String?,
    ): Completable {
        val request = PostUpdateRequest(
            data, metadata, mentionees, attachments, hashtags, tags, links, productTags,
            attachmentProductTags?.tags, roomProductTags, pinnedProductId
        )
        // Of `attachmentProductTags`, only its `tags` map is sent, or null when the argument is
        // null. The post is stored from the server's answer; nothing local changes before that.
        return PostRemoteDataStore().updatePost(postId, request).flatMapCompletable(::persist)
    }

    /**
     * A soft delete keeps the post, marked deleted with its children; a hard delete removes them.
     */
    fun deletePost(postId: String, hardDelete: Boolean): Completable =
        PostRemoteDataStore().deletePost(postId, hardDelete)
            .andThen(PostLocalDataStore().deletePost(postId, hardDelete))

    /**
     * The post moves to the published or declined feed at once, and back if the server refuses.
     */
    fun reviewPost(postId: String, approve: Boolean): Completable {
        // The previous feed type is read synchronously when `reviewPost` is called, not when the
        // result is subscribed. It is null when the post is not stored, and in that case no
        // rollback write happens.
        val previous = PostLocalDataStore().getPost(postId)?.feedType
        val feedType = if (approve) AmityFeedType.PUBLISHED else AmityFeedType.DECLINED
        // Building `remote` here does not send the request. The request runs only when `andThen`
        // subscribes to it, which is after the local feed type has been written.
        val remote = PostRemoteDataStore().run { if (approve) approvePost(postId) else declinePost(postId) }
        // On any error, whether from the local update, the request or persisting, the previous
        // feed type is written back and the original error is re-emitted. For example, approving a
        // post that was in reviewing writes published at once; a server failure writes reviewing
        // back and fails with the server's error. If the rollback write itself fails, its error is
        // the one emitted.
        return PostLocalDataStore().updateFeedType(postId, feedType.apiKey)
            .andThen(remote.flatMapCompletable(::persist))
            .onErrorResumeNext { error ->
                (previous?.let { PostLocalDataStore().updateFeedType(postId, it) } ?: Completable.complete())
                    .andThen(Completable.error(error))
            }
    }

    /**
     * Unlike `reviewPost`, flagging changes nothing locally until the server answers. The stored
     * row then follows the server's copy.
     */
    fun flagPost(postId: String): Completable = PostRemoteDataStore().flagPost(postId).flatMapCompletable(::persist)

    fun unflagPost(postId: String): Completable = PostRemoteDataStore().unflagPost(postId).flatMapCompletable(::persist)

    /**
     * The same filter arguments go to both the mediator and the paging DAO, so both describe one
     * stored query. A filter added to only one of them would make the two disagree about which
     * pages belong to the query.
     */
    fun getUserFeedPagingData(
        userId: String,
        sortOption: AmityUserFeedSortOption,
        isDeleted: Boolean?,
        feedSources: List<String>,
        matchingOnlyParentPosts: Boolean,
        dataTypes: List<AmityPost.DataType>,
    ): Flowable<PagingData<AmityPost>> = DynamicQueryStreamPagerCreator(
        pagingConfig = PagingConfig(DEFAULT_PAGE_SIZE),
        mediator = UserFeedMediator(userId, sortOption, isDeleted, feedSources, matchingOnlyParentPosts, dataTypes),
        localSource = {
            UserDatabase.get().userFeedPagingDao()
                .getUserFeedPagingSource(userId, sortOption, isDeleted, feedSources, matchingOnlyParentPosts, dataTypes)
        },
        mapper = PostModelMapper(),
    ).create().toRx3()

    fun getCommunityFeedPagingData(
        communityId: String,
        feedType: AmityFeedType,
        sortBy: String,
        isDeleted: Boolean?,
        dataTypes: List<AmityPost.DataType>,
    ): Flowable<PagingData<AmityPost>> = DynamicQueryStreamPagerCreator(
        pagingConfig = PagingConfig(DEFAULT_PAGE_SIZE),
        mediator = CommunityFeedMediator(communityId, feedType, sortBy, isDeleted, dataTypes),
        localSource = {
            UserDatabase.get().communityFeedPagingDao()
                .getCommunityFeedPagingSource(communityId, feedType, sortBy, isDeleted, dataTypes)
        },
        mapper = PostModelMapper(),
    ).create().toRx3()

    /**
     * The mediator takes `dataTypes` before `matchingOnlyParentPosts`, while the DAO takes them
     * the other way round. Keep the order of each call when changing either one.
     */
    fun semanticSearchPosts(
        query: String,
        targetType: String?,
        targetId: String?,
        matchingOnlyParentPosts: Boolean,
        dataTypes: List<AmityPost.DataType>,
    ): Flowable<PagingData<AmityPost>> = DynamicQueryStreamPagerCreator(
        pagingConfig = PagingConfig(DEFAULT_PAGE_SIZE),
        mediator = SemanticSearchPostMediator(query, targetType, targetId, dataTypes, matchingOnlyParentPosts),
        localSource = {
            UserDatabase.get().semanticSearchPostPagingDao()
                .getSearchPostPagingSource(query, targetType, targetId, matchingOnlyParentPosts, dataTypes)
        },
        mapper = PostModelMapper(),
    ).create().toRx3()

    /**
     * The global, custom-ranking, for-you and hashtag feeds go through `ranked`, which uses the
     * static QueryStreamPagerCreator instead of the dynamic one.
     */
    fun getGlobalFeedPagingData(dataTypes: List<AmityPost.DataType>): Flowable<PagingData<AmityPost>> =
        ranked(GlobalFeedMediator(dataTypes)) { UserDatabase.get().globalFeedPagingDao().queryGlobalFeedPost(dataTypes) }

    fun getCustomRankingPagingData(dataTypes: List<AmityPost.DataType>): Flowable<PagingData<AmityPost>> =
        ranked(CustomRankingFeedMediator(dataTypes)) { UserDatabase.get().globalFeedV5PagingDao().queryGlobalFeedPost(dataTypes) }

    fun getForYouFeedPagingData(): Flowable<PagingData<AmityPost>> =
        ranked(ForYouFeedMediator()) { UserDatabase.get().forYouFeedPagingDao().getForYouFeedPagingSource() }

    fun searchPosts(hashtags: List<String>, dataTypes: List<AmityPost.DataType>): Flowable<PagingData<AmityPost>> =
        ranked(SearchPostMediator(hashtags, dataTypes)) { UserDatabase.get().searchPostPagingDao().searchPostsByHashtag(hashtags, dataTypes) }

    /**
     * Builds a static pager with the shared page size, null as its second argument, the given
     * mediator and local source, and PostModelMapper for each row.
     */
    private fun <Dto : Any> ranked(
        mediator: QueryStreamMediator<PostEntity, Dto>,
        localSource: () -> PagingSource<Int, PostEntity>,
    ): Flowable<PagingData<AmityPost>> =
        QueryStreamPagerCreator(PagingConfig(DEFAULT_PAGE_SIZE), null, mediator, localSource, PostModelMapper()).create().toRx3()

    companion object {
        // Every pager here asks for 20 posts a page. PagingConfig's other defaults still apply;
        // its initial load defaults to three pages, which is 60 posts.
        private const val DEFAULT_PAGE_SIZE = 20
    }
}
