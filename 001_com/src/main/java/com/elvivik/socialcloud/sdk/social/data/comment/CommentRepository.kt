/*
 * Implements comment operations by pairing server calls with the local store. Each mutating call
 * sends its request and persists the returned files, users and comments; callers then read the
 * comment table rather than the answer. Creation can write a local syncing copy first and rewrite
 * it as failed on error. For comments on posts, create, delete, approve and decline report to
 * PostCommentCountEngine: approved comments become count tasks, while pending ones are only added
 * to or removed from a pending set. Paged lists pair a mediator that fills the table with a paging
 * source that reads it back.
 */
package com.elvivik.socialcloud.sdk.social.data.comment

import androidx.paging.ExperimentalPagingApi
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import co.amity.rxbridge.toRx3
import com.elvivik.socialcloud.sdk.api.core.AmityCoreClient
import com.elvivik.socialcloud.sdk.api.social.comment.query.AmityCommentDataTypeFilter
import com.elvivik.socialcloud.sdk.api.social.comment.query.AmityCommentSortOption
import com.elvivik.socialcloud.sdk.api.social.comment.review.AmityCommentApprovalStatus
import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.flag.AmityContentFlagReason
import com.elvivik.socialcloud.sdk.model.core.link.AmityLink
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.social.comment.AmityComment
import com.elvivik.socialcloud.sdk.social.data.post.engine.ApproveTask
import com.elvivik.socialcloud.sdk.social.data.post.engine.CreateTask
import com.elvivik.socialcloud.sdk.social.data.post.engine.DeleteTask
import com.elvivik.socialcloud.sdk.social.data.post.engine.PostCommentCountEngine
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.api.dto.EkoCommentAndUserListDto
import com.syvavia.ekosdk.internal.api.dto.EkoMentioneesDto
import com.syvavia.ekosdk.internal.api.socket.request.CommentQueryRequest
import com.syvavia.ekosdk.internal.api.socket.request.FlagContentRequest
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.entity.CommentEntity
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagerCreator
import com.syvavia.ekosdk.internal.repository.comment.CommentMediator
import com.syvavia.ekosdk.internal.repository.comment.CommentReviewQueueMediator
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import org.amity.types.ObjectId
import org.joda.time.DateTime

/**
 * Comments: server calls, whose answers are stored before they are read back from the comment
 * table. Comments on posts keep the posts' comment counts through PostCommentCountEngine.
 */
@OptIn(ExperimentalPagingApi::class)
class CommentRepository {

    /**
     * Every server answer here goes through this one path, so files and users are always written
     * before the comments that follow them.
     */
    private fun persist(dto: EkoCommentAndUserListDto): Completable = CommentQueryPersister().persist(dto)

    /**
     * With [isOptimistic] the comment is stored as syncing at once, and marked failed if the server
     * refuses it.
     */
    fun createComment(
        referenceType: String,
        referenceId: String,
        parentId: String?,
        commentId: String?,
        data: JsonObject?,
        dataTypes: List<String>,
        attachments: JsonArray?,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>?,
        links: List<AmityLink>? = null,
        isOptimistic: Boolean = true,
    ): Single<AmityComment> = Single.defer {
        // A caller-supplied id is reused; otherwise a fresh ObjectId hex string is made. The same
        // id is sent to the server, so the optimistic row and the persisted answer share one key,
        // and the later save merges over the earlier one.
        val id = commentId ?: ObjectId.get().toHexString()
        val local = CommentEntity().also {
            it.commentId = id
            it.referenceType = referenceType
            it.referenceId = referenceId
            it.parentId = parentId
            it.userId = AmityCoreClient.getUserId()
            it.dataTypes = dataTypes
            it.data = data
            it.attachments = attachments
            it.metadata = metadata
            // A null mentionee list becomes empty, and each target is converted to its wire form
            // with its type and ids.
            it.mentionees = mentionees.orEmpty().map { m -> EkoMentioneesDto(m.type, m.targetIds) }
            it.syncState = "syncing"
            it.createdAt = DateTime.now()
            it.updatedAt = it.createdAt
        }
        // Without isOptimistic, nothing is written before the request, so the comment appears
        // locally only once the server answer is persisted.
        val optimistic = if (isOptimistic) CommentLocalDataStore().saveComment(local) else Completable.complete()
        // Once the answer is stored, counts are updated and the comment is read back from the
        // table, so the caller gets the merged stored row rather than the raw answer.
        // onErrorResumeNext then sees errors from the request, the persisting and the read-back
        // alike.
        optimistic.andThen(
            CommentRemoteDataStore().createComment(referenceType, referenceId, parentId, id, data, attachments, metadata, mentionees, links)
        ).flatMap { dto -> persist(dto).andThen(Single.fromCallable { countCreated(dto); getCommentNow(id) }) }
            .onErrorResumeNext { error ->
                val failed = if (isOptimistic) CommentLocalDataStore().saveComment(local.also { it.syncState = "failed" }) else Completable.complete()
                // The failed copy is saved before the error is re-emitted, so the caller sees the
                // original error only after the row is marked.
                failed.andThen(Single.error(error))
            }
    }

    /**
     * Only comments on posts are handled. An approved comment queues a CreateTask with its
     * creation time, or the current time when the server sent none. A pending comment is added to
     * the author's pending set. Any other status changes nothing.
     */
    private fun countCreated(dto: EkoCommentAndUserListDto) = dto.comments.filter { it.referenceType == REFERENCE_POST }.forEach {
        when (AmityCommentApprovalStatus.enumOf(it.approvalStatus)) {
            AmityCommentApprovalStatus.APPROVED -> PostCommentCountEngine.queueCommentChangeTask(CreateTask(it.referenceId, it.commentId, it.createdAt ?: DateTime.now()))
            AmityCommentApprovalStatus.PENDING -> PostCommentCountEngine.addPendingAuthoredComment(it.referenceId, it.commentId)
            else -> Unit
        }
    }

    /**
     * A synchronous read; a missing row throws NoSuchElementException, which in createComment
     * leads into the error path.
     */
    private fun getCommentNow(commentId: String): AmityComment =
        CommentLocalDataStore().getComment(commentId)?.let(CommentModelMapper()::map) ?: throw NoSuchElementException("comment $commentId is not stored")

    /** Fails with ITEM_NOT_FOUND when the server no longer has the comment. */
    fun fetchComment(commentId: String): Completable = CommentRemoteDataStore().getCommentByIds(listOf(commentId)).flatMapCompletable { dto ->
        if (dto.comments.any { it.commentId == commentId }) persist(dto)
        else Completable.error(AmityException.create("Comment not found", null, AmityError.ITEM_NOT_FOUND))
    }

    /**
     * Emits again on every change to the stored row, and emits nothing while no row exists.
     */
    fun observeComment(commentId: String): Flowable<AmityComment> = CommentLocalDataStore().observeComment(commentId).map(CommentModelMapper()::map)

    /** The newest approved comment, refreshed from the server first. */
    fun getLatestComment(referenceType: String, referenceId: String, parentId: String?): Flowable<AmityComment> {
        // Arguments are positional: filterByParentId is true only when a parent id is given, and
        // isDeleted is false. limitLast 1 with the scrollable type asks for just the last comment.
        val request = CommentQueryRequest(
            referenceId, referenceType, parentId != null, parentId, false,
            options = CommentQueryRequest.CommentQueryRequestOptions(limitLast = 1, type = "scrollable")
        )
        // The local stream starts only after the fetched page is persisted. If the fetch fails,
        // nothing local is observed and the error ends the stream.
        return CommentRemoteDataStore().getComments(request).flatMapCompletable(::persist)
            .andThen(CommentLocalDataStore().observeLatestComment(referenceType, referenceId, parentId))
            .map(CommentModelMapper()::map)
    }

    /**
     * Edits are not applied optimistically; the local row changes only when the server's answer is
     * persisted.
     */
    fun editComment(
        commentId: String,
        data: JsonObject?,
        attachments: JsonArray?,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>?,
        links: List<AmityLink>?,
    ): Completable = CommentRemoteDataStore().updateComment(commentId, data, attachments, metadata, mentionees, links).flatMapCompletable(::persist)

    /**
     * A soft delete keeps the comment and its replies, marked deleted; a hard delete removes them.
     */
    fun deleteComment(commentId: String, hardDelete: Boolean): Completable = Completable.defer {
        // Read before the request, because a hard delete removes the row and the count update
        // below still needs its reference and approval status.
        val stored = CommentLocalDataStore().getComment(commentId)
        // Only the server call's success matters here; the deletion answer's body is dropped.
        CommentRemoteDataStore().deleteComment(commentId, hardDelete).ignoreElement()
            .andThen(CommentLocalDataStore().deleteComment(commentId, hardDelete))
            .doOnComplete {
                // A comment that was never stored locally, or that is not on a post, leaves counts
                // untouched.
                if (stored?.referenceType != REFERENCE_POST) return@doOnComplete
                // A pending comment leaves the pending set instead of queuing a DeleteTask,
                // matching countCreated, which put pending comments in that set instead of queuing
                // a CreateTask.
                if (stored.approvalStatus == AmityCommentApprovalStatus.PENDING.apiKey) {
                    PostCommentCountEngine.removePendingAuthoredComment(stored.referenceId, commentId)
                } else {
                    PostCommentCountEngine.queueCommentChangeTask(DeleteTask(stored.referenceId, commentId))
                }
            }
    }

    fun flagComment(commentId: String, reason: AmityContentFlagReason): Completable {
        // Only the Others reason carries free-text details, sent as the description.
        val request = if (reason is AmityContentFlagReason.Others) {
            FlagContentRequest(reason = reason.wireValue, description = reason.details)
        } else {
            FlagContentRequest(reason = reason.wireValue)
        }
        return CommentRemoteDataStore().flagComment(commentId, request).flatMapCompletable(::persist)
    }

    fun unflagComment(commentId: String): Completable = CommentRemoteDataStore().unflagComment(commentId).flatMapCompletable(::persist)

    /**
     * A missing result key reads as false.
     */
    fun isFlaggedByMe(commentId: String): Single<Boolean> =
        CommentRemoteDataStore().isFlaggedByMe(commentId).map { it.get("result")?.asBoolean ?: false }

    /** The comment leaves the review queue and shows in its post's list. */
    fun approveComment(commentId: String): Completable = CommentRemoteDataStore().approveComment(commentId)
        .flatMapCompletable { dto ->
            persist(dto).doOnComplete {
                // Each approved post comment first queues an ApproveTask and is then reconciled
                // with the pending set.
                dto.comments.filter { it.referenceType == REFERENCE_POST }.forEach {
                    PostCommentCountEngine.queueCommentChangeTask(ApproveTask(it.referenceId, it.commentId))
                    PostCommentCountEngine.reconcileApprovedComment(it.referenceId, it.commentId)
                }
            }
        }

    fun declineComment(commentId: String, reason: String?): Completable = CommentRemoteDataStore().declineComment(commentId, reason)
        .flatMapCompletable { dto ->
            persist(dto).doOnComplete {
                // A declined comment only leaves the pending set; no count task is queued.
                dto.comments.filter { it.referenceType == REFERENCE_POST }
                    .forEach { PostCommentCountEngine.removePendingAuthoredComment(it.referenceId, it.commentId) }
            }
        }

    /**
     * The page size is DEFAULT_PAGE_SIZE. The mediator receives isFilterByParentId for the server
     * query, while the local paging source is built from the remaining filters.
     */
    fun getCommentPagingData(
        referenceId: String,
        referenceType: String,
        isFilterByParentId: Boolean,
        parentId: String?,
        isDeleted: Boolean?,
        sortOption: AmityCommentSortOption,
        dataTypeFilter: AmityCommentDataTypeFilter?,
    ): Flowable<PagingData<AmityComment>> = DynamicQueryStreamPagerCreator(
        pagingConfig = PagingConfig(DEFAULT_PAGE_SIZE),
        mediator = CommentMediator(referenceId, referenceType, isFilterByParentId, parentId, isDeleted, sortOption, dataTypeFilter),
        localSource = {
            UserDatabase.get().commentPagingDao().getCommentPagingSource(referenceId, referenceType, parentId, isDeleted, sortOption, dataTypeFilter)
        },
        mapper = CommentModelMapper(),
    ).create().toRx3()

    /**
     * Unlike the comment list, the review queue lets the caller choose the page size.
     */
    fun getCommentReviewQueuePagingData(
        communityId: String,
        postId: String?,
        startDate: String?,
        endDate: String?,
        timeZone: String?,
        pageSize: Int,
    ): Flowable<PagingData<AmityComment>> = DynamicQueryStreamPagerCreator(
        pagingConfig = PagingConfig(pageSize),
        mediator = CommentReviewQueueMediator(communityId, postId, startDate, endDate, timeZone),
        localSource = { UserDatabase.get().commentPagingDao().getReviewQueuePagingSource(communityId, postId, startDate, endDate, timeZone) },
        mapper = CommentModelMapper(),
    ).create().toRx3()

    /** Each comment stored from now on that the query of [keyCreator] has not fetched yet. */
    fun getLatestComment(keyCreator: DynamicQueryStreamKeyCreator, nonce: Int): Flowable<AmityComment> =
        CommentLocalDataStore().getLatestComment(keyCreator, nonce).map(CommentModelMapper()::map)

    /**
     * REFERENCE_POST is the reference type string that gates every call to PostCommentCountEngine
     * in this class.
     */
    companion object {
        private const val DEFAULT_PAGE_SIZE = 20
        private const val REFERENCE_POST = "post"
    }
}
