/*
 * Serves posts to callers as reactive streams that read from the local UserDatabase and send
 * requests through EkoSocket. Older PagedList feeds pair a DAO data source with a boundary
 * callback. Paging 3 feeds pair a Pager with a remote mediator and a DAO paging source, and each
 * entity passes through AttachDataToPostHelper before MapToEkoPostModelHelper turns it into an
 * AmityPost. getPost sends a fetch request but returns the local row stream. approvePost and
 * declinePost first rewrite the local feed type, then send the request, and restore the earlier
 * type if an error is raised.
 */
package com.syvavia.ekosdk.internal.repository.post

import androidx.paging.ExperimentalPagingApi
import androidx.paging.PagedList
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingDataTransforms
import androidx.paging.rxjava2.PagingRx

import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.social.feed.AmityCommunityFeedSortOption
import com.elvivik.socialcloud.sdk.social.feed.AmityFeedType
import com.elvivik.socialcloud.sdk.social.feed.AmityPost
import com.elvivik.socialcloud.sdk.social.feed.AmityUserFeedSortOption
import com.syvavia.ekosdk.EkoObjectRepository
import com.syvavia.ekosdk.internal.AmityPostAttachment
import com.syvavia.ekosdk.internal.PostEntity
import com.syvavia.ekosdk.internal.api.EkoSocket
import com.syvavia.ekosdk.internal.api.socket.call.Call
import com.syvavia.ekosdk.internal.api.socket.call.PostCreationConverter
import com.syvavia.ekosdk.internal.api.socket.call.PostDeleteConverter
import com.syvavia.ekosdk.internal.api.socket.call.PostSingleConverter
import com.syvavia.ekosdk.internal.api.socket.request.CreatePostV4Request
import com.syvavia.ekosdk.internal.api.socket.request.GetPostRequest
import com.syvavia.ekosdk.internal.api.socket.request.PostApproveRequest
import com.syvavia.ekosdk.internal.api.socket.request.PostDeclineRequest
import com.syvavia.ekosdk.internal.api.socket.request.PostDeleteRequest
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.boundarycallback.CommunityFeedBoundaryCallback
import com.syvavia.ekosdk.internal.data.boundarycallback.GlobalFeedBoundaryCallback
import com.syvavia.ekosdk.internal.data.boundarycallback.UserFeedBoundaryCallback
import com.syvavia.ekosdk.internal.data.model.EkoPostFlag
import com.syvavia.ekosdk.internal.repository.post.helper.AttachDataToPostHelper
import com.syvavia.ekosdk.internal.repository.post.helper.MapToEkoPostModelHelper
import com.syvavia.ekosdk.internal.repository.post.helper.PostRepositoryHelper
import com.google.gson.JsonObject

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

import java.util.concurrent.Executors

/**
 * Declared at file level, so it is shared by every PostRepository instance. Because it has one
 * thread, item mapping for all PagingData feeds runs serially, one entity at a time.
 */
private val postMappingExecutor = Executors.newSingleThreadExecutor()

@Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
internal class PostRepository : EkoObjectRepository() {

    // Used as the boundary-callback page size and as the PagingConfig page size, so every feed
    // here loads 15 posts per page.
    private fun getDefaultPageSize(): Int = 15

    // Reads the flag row for postId from the local database only; no socket request is made here.
    fun getPostFlag(postId: String): Flowable<EkoPostFlag> =
        UserDatabase.get().postFlagDao().getByPostId(postId)

    // Each local row is first passed through the attach helper and then the mapping helper, so the
    // list holds AmityPost models rather than entities. The boundary callback is given the same
    // page size as the list.
    fun getGlobalFeedPagedList(): Flowable<PagedList<AmityPost>> {
        return UserDatabase.get().postDao()
            .getGlobalPostDataSource()
            .map(AttachDataToPostHelper())
            .map(MapToEkoPostModelHelper())
            .createRxCollectionWithBoundaryCallback(GlobalFeedBoundaryCallback(getDefaultPageSize()))
    }

    // The same communityId, feed type and isDeleted filter go to both the DAO query and the
    // boundary callback, so the rows shown and the pages the callback is set up for match. The DAO
    // receives the sort option itself, while the callback receives only its apiKey. A null
    // isDeleted is passed through unchanged to both.
    fun getCommunityFeedPagedList(
        communityId: String,
        sortOption: AmityCommunityFeedSortOption,
        isDeleted: Boolean?,
        feedType: AmityFeedType
    ): Flowable<PagedList<AmityPost>> {
        return UserDatabase.get().postDao()
            .getCommunityFeedDataSource(
                communityId,
                feedType.getApiKey(),
                isDeleted,
                sortOption
            )
            .map(AttachDataToPostHelper())
            .map(MapToEkoPostModelHelper())
            .createRxCollectionWithBoundaryCallback(
                CommunityFeedBoundaryCallback(
                    communityId,
                    sortOption.apiKey,
                    isDeleted,
                    feedType.getApiKey(),
                    getDefaultPageSize()
                )
            )
    }

    // Follows the community variant, but a user feed takes no feed type.
    fun getUserFeedPagedList(
        userId: String,
        sortOption: AmityUserFeedSortOption,
        isDeleted: Boolean?
    ): Flowable<PagedList<AmityPost>> {
        return UserDatabase.get().postDao()
            .getUserFeedDataSource(userId, isDeleted, sortOption)
            .map(AttachDataToPostHelper())
            .map(MapToEkoPostModelHelper())
            .createRxCollectionWithBoundaryCallback(
                UserFeedBoundaryCallback(
                    userId,
                    sortOption.apiKey,
                    isDeleted,
                    getDefaultPageSize()
                )
            )
    }

    // Builds the same pager as getUserPostPagingData, with the same token DAO and paging source.
    // The only difference is the mediator class, UserFeedRxRemoteMediator.
    @Deprecated(message = "User getUserPostPagingData")
    @ExperimentalPagingApi
    fun getUserFeedPagingData(
        userId: String,
        sortOption: AmityUserFeedSortOption,
        isDeleted: Boolean?,
        postTypes: List<AmityPost.DataType> = listOf(),
    ): Flowable<PagingData<AmityPost>> {
        // Placeholders are off, so only loaded posts appear. The lambda after the mediator is the
        // paging source factory, which Pager calls again for each new generation after an
        // invalidation.
        val pager = Pager(
            PagingConfig(getDefaultPageSize(), enablePlaceholders = false),
            remoteMediator = UserFeedRxRemoteMediator(
                userId,
                sortOption.apiKey,
                isDeleted,
                postTypes,
                UserDatabase.get()
                    .userFeedQueryTokenDao()
            ),

            ) {
            // The mediator receives postTypes as a list, while the DAO receives it as the key
            // string built by getPostTypesString.
            UserDatabase.get().postDao()
                .getUserFeedPagingSource(userId, isDeleted, sortOption, getPostTypesString(postTypes))
        }
        return PagingRx.getFlowable(pager)
            .map {
                // One shared single-thread executor is used for every PagingData emission, and the
                // row-to-model mapping runs on it. Attach runs before mapping, so the mapped model
                // is built from the same entity.
                PagingDataTransforms.map(it, postMappingExecutor) { post : PostEntity ->
                    AttachDataToPostHelper().apply(post)
                    MapToEkoPostModelHelper().apply(post)
                }
            }
    }

    @ExperimentalPagingApi
    fun getUserPostPagingData(
        userId: String,
        sortOption: AmityUserFeedSortOption,
        isDeleted: Boolean?,
        postTypes: List<AmityPost.DataType> = listOf(),
    ): Flowable<PagingData<AmityPost>> {
        // Uses UserPostRxRemoteMediator, but shares userFeedQueryTokenDao and the same DAO paging
        // source with the deprecated user variant.
        val pager = Pager(
            PagingConfig(getDefaultPageSize(), enablePlaceholders = false),
            remoteMediator = UserPostRxRemoteMediator(
                userId,
                sortOption.apiKey,
                isDeleted,
                postTypes,
                UserDatabase.get()
                    .userFeedQueryTokenDao()
            ),

            ) {
            UserDatabase.get().postDao()
                .getUserFeedPagingSource(userId, isDeleted, sortOption, getPostTypesString(postTypes))
        }
        return PagingRx.getFlowable(pager)
            .map {
                PagingDataTransforms.map(it, postMappingExecutor) { post : PostEntity ->
                    AttachDataToPostHelper().apply(post)
                    MapToEkoPostModelHelper().apply(post)
                }
            }
    }

    // Builds an order-independent key from the post types. For example, types with apiKeys "b" and
    // "a" are sorted and joined with no separator as "ab", and the input order ["a", "b"] gives
    // the same result. Duplicates are kept, so ["a", "a"] gives "aa". An empty list yields an
    // empty string.
    internal fun getPostTypesString(postTypes: List<AmityPost.DataType>): String{
        var postTypesString = ""
        postTypes.sortedBy { it.apiKey }
            .forEach { postType ->
                postTypesString += postType.apiKey
            }
        return postTypesString
    }

    // Identical to getCommunityPostPagingData except that the mediator is
    // CommunityFeedRxRemoteMediator. Both use communityFeedQueryTokenDao.
    @ExperimentalPagingApi
    @Deprecated(message = "Use getCommunityPostPagingData")
    fun getCommunityFeedPagingData(
        communityId: String,
        sortOption: AmityCommunityFeedSortOption,
        feedType: AmityFeedType,
        isDeleted: Boolean?,
        postTypes: List<AmityPost.DataType> = listOf()
    ): Flowable<PagingData<AmityPost>> {
        val pager = Pager(
            PagingConfig(getDefaultPageSize(), enablePlaceholders = false),
            remoteMediator = CommunityFeedRxRemoteMediator(
                communityId,
                sortOption.apiKey,
                isDeleted,
                feedType.getApiKey(),
                postTypes,
                UserDatabase.get()
                    .communityFeedQueryTokenDao()
            ),

            ) {
            // The feed type and sort option are passed again here so that the local query matches
            // what the mediator was built with. Post types are given as the joined key string.
            UserDatabase.get().postDao().getCommunityFeedPagingSource(
                communityId,
                feedType.getApiKey(),
                isDeleted,
                sortOption,
                getPostTypesString(postTypes)
            )
        }
        return PagingRx.getFlowable(pager)
            .map {
                PagingDataTransforms.map(it, postMappingExecutor) { post : PostEntity ->
                    AttachDataToPostHelper().apply(post)
                    MapToEkoPostModelHelper().apply(post)
                }
            }
    }


    // The mediator receives the sort option's apiKey and the post type list, while the paging
    // source gets the sort option object and the joined type string.
    @ExperimentalPagingApi
    fun getCommunityPostPagingData(
        communityId: String,
        sortOption: AmityCommunityFeedSortOption,
        feedType: AmityFeedType,
        isDeleted: Boolean?,
        postTypes: List<AmityPost.DataType> = listOf(),
    ): Flowable<PagingData<AmityPost>> {
        val pager = Pager(
            PagingConfig(getDefaultPageSize(), enablePlaceholders = false),
            remoteMediator = CommunityPostRxRemoteMediator(
                communityId,
                sortOption.apiKey,
                isDeleted,
                feedType.getApiKey(),
                postTypes,
                UserDatabase.get()
                    .communityFeedQueryTokenDao()
            ),

            ) {
            UserDatabase.get().postDao().getCommunityFeedPagingSource(
                communityId,
                feedType.getApiKey(),
                isDeleted,
                sortOption,
                getPostTypesString(postTypes)
            )
        }
        return PagingRx.getFlowable(pager)
            .map {
                PagingDataTransforms.map(it, postMappingExecutor) { post : PostEntity ->
                    AttachDataToPostHelper().apply(post)
                    MapToEkoPostModelHelper().apply(post)
                }
            }
    }

    // Takes no filters. The mediator is given only the global feed token DAO, and the paging
    // source reads every global feed post row.
    @ExperimentalPagingApi
    fun getGlobalFeedPagingData(): Flowable<PagingData<AmityPost>> {
        val pager = Pager(
            PagingConfig(getDefaultPageSize(), enablePlaceholders = false),
            remoteMediator = GlobalFeedRxRemoteMediator(
                UserDatabase.get().globalFeedQueryTokenDao()
            ),

            ) {
            UserDatabase.get().postDao().getGlobalPostFeedPagingSource()
        }
        return PagingRx.getFlowable(pager)
            .map {
                PagingDataTransforms.map(it, postMappingExecutor) { post : PostEntity ->
                    AttachDataToPostHelper().apply(post)
                    MapToEkoPostModelHelper().apply(post)
                }
            }
    }

    // The result of this socket call is neither kept nor subscribed here. What the caller receives
    // comes only from the local row for postId.
    fun getPost(postId: String): Flowable<AmityPost> {
        val localPost =  UserDatabase.get().postDao()
        EkoSocket.call(Call.create(GetPostRequest(postId), PostSingleConverter()))

        // Each emission of the local row is enriched and then converted to the external model. A
        // new helper instance is created for each item.
        return localPost.getPost(postId)
            .map {
                PostRepositoryHelper().attachDataToEkoPost(it)
            }
            .map {
                PostRepositoryHelper().mapToExternalModel(it)
            }
    }

    // A null dataType becomes a null apiKey in the request. The created post goes through the same
    // attach-then-map steps as getPost before it is emitted.
    fun createPostV4(
        targetType: String,
        targetId: String,
        data: JsonObject,
        attachments: List<AmityPostAttachment>?,
        dataType: AmityPost.DataType? = null,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>?

    ): Single<AmityPost> =
        EkoSocket.call(
            Call.create(
                CreatePostV4Request(
                    targetType,
                    targetId,
                    data,
                    dataType?.apiKey,
                    attachments,
                    metadata,
                    mentionees
                ),
                PostCreationConverter()
            )
        ).map {
            PostRepositoryHelper().attachDataToEkoPost(it)
        }.map {
            PostRepositoryHelper().mapToExternalModel(it)
        }


    // ignoreElement drops the converter's value, so the Completable only signals that the call
    // succeeded or failed. The converter is also given postId.
    fun deletePost(postId: String): Completable {
        return EkoSocket.call(Call.create(PostDeleteRequest(postId), PostDeleteConverter(postId)))
            .ignoreElement()
    }

    // Nothing runs until subscription, because all of the work sits inside fromCallable. The
    // current feed type is read before the local update, so a failed request can restore it. For
    // example, a post whose row holds another feed type shows as published locally until an error
    // restores its previous value.
    fun approvePost(postId: String): Completable {
        val postDao = UserDatabase.get().postDao()
        var originFeedType: String? = null

        return Flowable
            .fromCallable {
                // This must run before updateFeedType, or the value saved for rollback would
                // already be the published type.
                originFeedType = UserDatabase.get().postDao().getByIdNow(postId)?.feedType

                postDao.updateFeedType(
                    postId,
                    AmityFeedType.PUBLISHED.getApiKey()
                )
            }
            .flatMapCompletable {
                // The request starts only after the local update has finished. Its converted value
                // is discarded.
                EkoSocket.call(Call.create(PostApproveRequest(postId), PostSingleConverter()))
                    .ignoreElement()
            }
            // roll the local feed type back when the request fails
            .doOnError { throwable: Throwable? ->
                postDao.updateFeedType(
                    postId,
                    originFeedType
                )
            }
    }

    // Mirrors approvePost, but the local feed type is set to the declined value before the decline
    // request is sent.
    fun declinePost(postId: String): Completable {
        val postDao = UserDatabase.get().postDao()
        var originFeedType: String? = null
        return Flowable.fromCallable {
            originFeedType = UserDatabase.get().postDao().getByIdNow(postId)?.feedType
            postDao.updateFeedType(
                postId,
                AmityFeedType.DECLINED.getApiKey()
            )
        }
            .flatMapCompletable {
                EkoSocket.call(Call.create(PostDeclineRequest(postId), PostSingleConverter()))
                    .ignoreElement()
            }
            // roll the local feed type back when the request fails
            .doOnError { throwable: Throwable? ->
                postDao.updateFeedType(
                    postId,
                    originFeedType
                )
            }
    }

    // Reads the database synchronously on the calling thread. Returns true only when a row for
    // postId exists.
    fun hasInLocal(postId: String): Boolean {
        val postDao = UserDatabase.get().postDao()
        return postDao.getByIdNow(postId) != null
    }
}
