package com.elvivik.socialcloud.sdk.api.social.post

import androidx.paging.PagingData
import androidx.paging.map
import com.elvivik.socialcloud.sdk.api.core.AmityCoreClient
import com.elvivik.socialcloud.sdk.api.social.post.create.datatype.AmityPostCreationDataType
import com.elvivik.socialcloud.sdk.api.social.post.query.AmityUserFeedSortOption
import com.elvivik.socialcloud.sdk.api.social.post.update.AmityPostUpdate
import com.elvivik.socialcloud.sdk.model.social.feed.AmityFeedType
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.poll.PollRepository
import com.elvivik.socialcloud.sdk.social.data.post.PostRepository
import com.elvivik.socialcloud.sdk.social.feed.AmityPoll
import com.elvivik.socialcloud.sdk.social.feed.AmityPollAnswer
import com.elvivik.socialcloud.sdk.social.domain.post.PostComposerUseCase
import com.syvavia.ekosdk.internal.usecase.post.FlagPostUseCase
import com.syvavia.ekosdk.internal.usecase.post.PostApproveUseCase
import com.syvavia.ekosdk.internal.usecase.post.PostDeclineUseCase
import com.syvavia.ekosdk.internal.usecase.post.SearchPostsByHashtagUseCase
import com.syvavia.ekosdk.internal.usecase.post.SinglePostUseCase
import com.syvavia.ekosdk.internal.usecase.post.UnFlagPostUseCase
import com.syvavia.ekosdk.internal.util.EkoPreconditions
import com.syvavia.ekosdk.internal.util.Rx3Amity
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import java.util.concurrent.Executors

private val postComposeExecutor = Executors.newSingleThreadExecutor()

/**
 * Post jobs. Calls that take a post id fail with IllegalArgumentException when it is blank, and
 * with an AmityException when the server does not know the post.
 */
class AmityPostRepository internal constructor() {

    /** Picks the feed a new post goes on. */
    fun createPost(): Target = Target()

    class Target internal constructor() {
        fun targetMe(): AmityPostCreationDataType = on(AmityPost.TARGET_USER, AmityCoreClient.getUserId())

        fun targetUser(userId: String): AmityPostCreationDataType = on(AmityPost.TARGET_USER, userId)

        fun targetCommunity(communityId: String): AmityPostCreationDataType = on(AmityPost.TARGET_COMMUNITY, communityId)

        private fun on(targetType: String, targetId: String) = object : AmityPostCreationDataType(targetType, targetId) {}
    }

    /**
     * The post as a live object: the stored copy, then again after it is fetched and each time it
     * changes.
     */
    fun getPost(postId: String): Flowable<AmityPost> = Flowable.defer { SinglePostUseCase().execute(checked(postId)) }

    fun editPost(postId: String): AmityPostUpdate.Builder = AmityPostUpdate.Builder(postId)

    fun softDeletePost(postId: String): Completable = Completable.defer { PostRepository().deletePost(checked(postId), false) }

    fun hardDeletePost(postId: String): Completable = Completable.defer { PostRepository().deletePost(checked(postId), true) }

    fun approvePost(postId: String): Completable = PostApproveUseCase().execute(postId)

    fun declinePost(postId: String): Completable = PostDeclineUseCase().execute(postId)

    fun flagPost(postId: String): Completable = FlagPostUseCase().execute(postId)

    fun unflagPost(postId: String): Completable = UnFlagPostUseCase().execute(postId)

    /**
     * The posts on a user's feed; with [feedSources] holding "community", also what the user posted
     * in communities.
     */
    fun getUserFeed(
        userId: String,
        sortOption: AmityUserFeedSortOption = AmityUserFeedSortOption.LAST_CREATED,
        includeDeleted: Boolean = false,
        feedSources: List<String> = listOf(AmityPost.TARGET_USER),
        matchingOnlyParentPosts: Boolean = true,
        dataTypes: List<AmityPost.DataType> = emptyList(),
    ): Flowable<PagingData<AmityPost>> = Flowable.defer {
        PostRepository().getUserFeedPagingData(
            checked(userId), sortOption, false.takeUnless { includeDeleted }, feedSources, matchingOnlyParentPosts, dataTypes
        ).composed()
    }

    /**
     * A community's posts of one review state: published by default, or those waiting for review
     * or declined.
     */
    fun getCommunityFeed(
        communityId: String,
        feedType: AmityFeedType = AmityFeedType.PUBLISHED,
        sortOption: AmityUserFeedSortOption = AmityUserFeedSortOption.LAST_CREATED,
        includeDeleted: Boolean = false,
        dataTypes: List<AmityPost.DataType> = emptyList(),
    ): Flowable<PagingData<AmityPost>> = Flowable.defer {
        PostRepository().getCommunityFeedPagingData(
            checked(communityId), feedType, sortOption.apiKey, false.takeUnless { includeDeleted }, dataTypes
        ).composed()
    }

    /** The posts of the user's own feed and of the users and communities the user follows. */
    fun getGlobalFeed(dataTypes: List<AmityPost.DataType> = emptyList()): Flowable<PagingData<AmityPost>> =
        PostRepository().getGlobalFeedPagingData(dataTypes).composed()

    /** The global feed in the network's own ranking. */
    fun getCustomRankingGlobalFeed(dataTypes: List<AmityPost.DataType> = emptyList()): Flowable<PagingData<AmityPost>> =
        PostRepository().getCustomRankingPagingData(dataTypes).composed()

    /** The personalised feed; it fails with AmityForYouFeedDisabledError when the network turned it off. */
    fun getForYouFeed(): Flowable<PagingData<AmityPost>> = PostRepository().getForYouFeedPagingData().composed()

    fun searchPostsByHashtag(hashtags: List<String>, dataTypes: List<AmityPost.DataType> = emptyList()): Flowable<PagingData<AmityPost>> =
        SearchPostsByHashtagUseCase().execute(hashtags, dataTypes)

    /** The posts the server finds closest in meaning to [query], optionally on one feed. */
    fun semanticSearchPosts(
        query: String,
        targetType: String? = null,
        targetId: String? = null,
        matchingOnlyParentPosts: Boolean = true,
        dataTypes: List<AmityPost.DataType> = emptyList(),
    ): Flowable<PagingData<AmityPost>> = Flowable.defer {
        PostRepository().semanticSearchPosts(EkoPreconditions.checkValidParameter(query, "query"), targetType, targetId, matchingOnlyParentPosts, dataTypes)
            .composed()
    }

    /**
     * Creates a poll of text answers and gives its id, to be posted with createPost()...poll(pollId);
     * [closedIn] is in milliseconds, none for a poll that stays open until it is closed.
     */
    fun createPoll(
        question: String,
        answers: List<String>,
        answerType: AmityPoll.AnswerType = AmityPoll.AnswerType.SINGLE,
        closedIn: Long? = null,
    ): Single<String> = Single.defer {
        require(question.isNotBlank() && answers.size >= 2) { "a poll needs a question and at least two answers" }
        PollRepository().createPoll(question, answers.map { AmityPollAnswer.Data.TEXT(it) }, answerType.apiKey, closedIn)
    }

    /** The poll as a live object: the stored copy, then again after it is fetched and each time it changes. */
    fun getPoll(pollId: String): Flowable<AmityPoll> = Flowable.defer {
        Rx3Amity.safeMergeFlowableWithCompletable(PollRepository().observePoll(checked(pollId)), PollRepository().fetchPoll(pollId))
    }

    /** Votes for [answerIds], replacing the current user's earlier vote. */
    fun votePoll(pollId: String, answerIds: List<String>): Completable = Completable.defer { PollRepository().vote(checked(pollId), answerIds) }

    fun closePoll(pollId: String): Completable = Completable.defer { PollRepository().closePoll(checked(pollId)) }

    fun deletePoll(pollId: String): Completable = Completable.defer { PollRepository().deletePoll(checked(pollId)) }

    private fun Flowable<PagingData<AmityPost>>.composed(): Flowable<PagingData<AmityPost>> =
        map { it.map(postComposeExecutor) { post -> PostComposerUseCase().execute(post) } }

    private fun checked(id: String): String = EkoPreconditions.checkValidId(id, "id")
}
