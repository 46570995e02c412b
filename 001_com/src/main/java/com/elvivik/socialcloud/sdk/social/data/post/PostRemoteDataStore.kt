/*
 * Turns each post operation into one server request that returns the raw query DTO. Nothing is
 * written locally here; callers such as PostRepository persist the answer. Every optional list
 * filter is normalised so that an empty list goes out as null.
 */
package com.elvivik.socialcloud.sdk.social.data.post

import com.syvavia.ekosdk.internal.api.AmityHttpClient
import com.syvavia.ekosdk.internal.api.dto.EkoPostQueryDto
import com.syvavia.ekosdk.internal.api.dto.ForYouFeedResponseDto
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * Holds no state; each method fetches PostApi from AmityHttpClient and makes one request.
 */
internal class PostRemoteDataStore {

    /**
     * The request lambda runs only after the Single from `AmityHttpClient.get` emits the API. If
     * getting the client fails, that error goes straight to the subscriber and no request is made.
     */
    private fun <T : Any> call(request: (PostApi) -> Single<T>): Single<T> =
        AmityHttpClient.get(PostApi::class).flatMap(request)

    fun createPost(request: PostCreateRequest): Single<EkoPostQueryDto> = call { it.createPost(request) }

    fun getPost(postId: String): Single<EkoPostQueryDto> = call { it.getPost(postId) }

    fun getPosts(postIds: List<String>): Single<EkoPostQueryDto> = call { it.getPosts(postIds) }

    fun updatePost(postId: String, request: PostUpdateRequest): Single<EkoPostQueryDto> =
        call { it.updatePost(postId, request) }

    /**
     * The response body is dropped by `ignoreElement`, so the caller learns only success or
     * failure. Removing the local row is left to the caller, as `PostRepository.deletePost` does
     * after this completes.
     */
    fun deletePost(postId: String, hardDelete: Boolean): Completable =
        call { it.deletePost(postId, hardDelete) }.ignoreElement()

    fun approvePost(postId: String): Single<EkoPostQueryDto> = call { it.approvePost(postId) }

    fun declinePost(postId: String): Single<EkoPostQueryDto> = call { it.declinePost(postId) }

    fun flagPost(postId: String): Single<EkoPostQueryDto> = call { it.flagPost(postId) }

    fun unflagPost(postId: String): Single<EkoPostQueryDto> = call { it.unflagPost(postId) }

    fun queryPosts(
        targetType: String, targetId: String, feedType: String?, sortBy: String?, isDeleted: Boolean?,
        dataTypes: List<String>?, matchingOnlyParentPost: Boolean?, limit: Int?, token: String?,
    ): Single<EkoPostQueryDto> = call {
        // `ifEmpty { null }` turns an empty `dataTypes` into null, so an empty list is sent the
        // same way as no list. A non-empty list, e.g. ["text"], passes through unchanged, and a
        // null stays null.
        it.queryPosts(targetType, targetId, feedType, sortBy, isDeleted, dataTypes?.ifEmpty { null }, matchingOnlyParentPost, limit, token)
    }

    fun getUserFeed(
        userId: String, sortBy: String?, isDeleted: Boolean?, dataTypes: List<String>?,
        feedSources: List<String>?, matchingOnlyParentPost: Boolean?, limit: Int?, token: String?,
    ): Single<EkoPostQueryDto> = call {
        // Both optional lists are normalised here, so an empty `feedSources` is sent like no
        // `feedSources`.
        it.getUserFeed(userId, sortBy, isDeleted, dataTypes?.ifEmpty { null }, feedSources?.ifEmpty { null }, matchingOnlyParentPost, limit, token)
    }

    fun getGlobalFeed(dataTypes: List<String>?, limit: Int?, token: String?): Single<EkoPostQueryDto> =
        call { it.getGlobalFeed(dataTypes?.ifEmpty { null }, limit, token) }

    fun getCustomRankingFeed(dataTypes: List<String>?, limit: Int?, token: String?): Single<EkoPostQueryDto> =
        call { it.getCustomRankingFeed(dataTypes?.ifEmpty { null }, limit, token) }

    /**
     * This is the one request paged by a bare cursor, and it answers with `ForYouFeedResponseDto`
     * rather than `EkoPostQueryDto`. Its result is stored through `ForYouFeedPersister`, not
     * `PostQueryPersister`.
     */
    fun getForYouFeedPosts(cursor: String?): Single<ForYouFeedResponseDto> = call { it.getForYouFeed(cursor) }

    /**
     * Only `dataTypes` is normalised; `hashtags` is passed exactly as given, including when it is
     * empty.
     */
    fun searchPostsByHashtag(hashtags: List<String>, dataTypes: List<String>?, limit: Int?, token: String?): Single<EkoPostQueryDto> =
        call { it.searchPostsByHashtag(hashtags, dataTypes?.ifEmpty { null }, limit, token) }

    fun semanticSearchPosts(
        query: String, targetType: String?, targetId: String?, dataTypes: List<String>?,
        matchingOnlyParentPost: Boolean?, limit: Int?, token: String?,
    ): Single<EkoPostQueryDto> = call {
        it.semanticSearchPosts(query, targetType, targetId, dataTypes?.ifEmpty { null }, matchingOnlyParentPost, limit, token)
    }
}
