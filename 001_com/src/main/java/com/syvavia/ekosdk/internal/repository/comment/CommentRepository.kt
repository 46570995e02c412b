/*
 * Reads and writes comments through a local database and a socket API, turning stored entities
 * into external comment models with CommentRepositoryHelper. Creating a comment is optimistic: a
 * temporary entity and flag are stored locally first with a syncing state, then the socket call is
 * made. On failure the entity is marked failed; on success the referenced post's comment count is
 * bumped and the related post and parent rows are touched. Edits and deletes go straight to the
 * socket. Paged collections pair an EkoCommentFactory data source with a boundary callback, while
 * the load methods return a next-page token plus the fetched comment ids.
 */
package com.syvavia.ekosdk.internal.repository.comment

import androidx.paging.PagedList
import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.elvivik.socialcloud.sdk.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.social.comment.AmityComment
import com.elvivik.socialcloud.sdk.social.comment.AmityCommentSortOption
import com.syvavia.ekosdk.EkoObjectRepository
import com.syvavia.ekosdk.internal.api.EkoSocket
import com.syvavia.ekosdk.internal.api.dto.EkoMentioneesDto
import com.syvavia.ekosdk.internal.api.socket.call.Call
import com.syvavia.ekosdk.internal.api.socket.call.CommentDeleteConverter
import com.syvavia.ekosdk.internal.api.socket.call.CommentQueryConverter
import com.syvavia.ekosdk.internal.api.socket.call.CommentSingleConverter
import com.syvavia.ekosdk.internal.api.socket.request.CommentDeleteRequest
import com.syvavia.ekosdk.internal.api.socket.request.CommentQueryRequest
import com.syvavia.ekosdk.internal.api.socket.request.CommentUpdateRequest
import com.syvavia.ekosdk.internal.api.socket.request.CreateCommentRequest
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.boundarycallback.EkoCommentBoundaryCallback
import com.syvavia.ekosdk.internal.data.model.EkoCommentFlagEntity
import com.syvavia.ekosdk.internal.entity.CommentEntity
import com.syvavia.ekosdk.internal.repository.comment.helper.CommentRepositoryHelper
import com.syvavia.ekosdk.internal.repository.comment.helper.EkoCommentFactory
import com.google.gson.JsonObject
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import org.amity.types.ObjectId
import org.joda.time.DateTime

internal class CommentRepository : EkoObjectRepository() {

    /**
     * A getter that returns the same constant on each access; it is only handed to the boundary
     * callback in getCommentCollection.
     */
    private val defaultPageSize: Int
        get() = 15

    /**
     * Each emission of the local row is enriched by attachDataToEkoComment and then mapped to the
     * external model, using a fresh helper for each step.
     */
    fun observeComment(commentId: String): Flowable<AmityComment> {
        return UserDatabase.get().commentDao().getById(commentId)
                .map {
                    CommentRepositoryHelper().attachDataToEkoComment(it)
                }
                .map {
                    CommentRepositoryHelper().mapToExternalModel(it)
                }
    }

    /**
     * Streams the local flag row for one comment straight from the DAO, without mapping.
     */
    fun getCommentFlag(commentId: String): Flowable<EkoCommentFlagEntity> =
            UserDatabase.get().commentFlagDao().getByCommentId(commentId)

    fun createComment(referenceType: String,
                      referenceId: String,
                      parentId: String?,
                      commentId: String?,
                      data: JsonObject?,
                      metadata: JsonObject?,
                      mentionees: List<AmityMentioneeTarget>?): Single<AmityComment> {
        // A null or blank commentId gets a freshly generated id, so the same id is used for the
        // local row, the flag and the request.
        val comment = createTempComment(referenceType, referenceId, parentId, commentId, data, metadata, mentionees)
        val commentFlag = createTempFlag(comment.commentId)
        val request = CreateCommentRequest(comment.commentId, referenceType, referenceId, parentId, data, metadata, mentionees)
        // fromCallable delays the local insert until subscription. The comment is stored with
        // SYNCING state before the network call starts, so local observers see it at once.
        return Single.fromCallable {
            insertOrUpdate(comment, commentFlag, AmityComment.State.SYNCING.getStateName())
            comment
        }.flatMap {
            EkoSocket.call(Call.create(request, CommentSingleConverter()))
        }.onErrorResumeNext {
            updateSyncState(comment, AmityComment.State.FAILED.getStateName())
            Single.error(it)
        }.map {
            incrementCommentCount(comment)
            notifyChanges(comment)
            CommentRepositoryHelper().mapToExternalModel(CommentRepositoryHelper().attachDataToEkoComment(it))
        }
    }

    fun editComment(commentId: String,
                    data: JsonObject?,
                    metadata: JsonObject?,
                    mentionees: List<AmityMentioneeTarget>?): Single<AmityComment> {
        // Unlike createComment, nothing is written locally before the call, and notifyChanges uses
        // the server-returned entity.
        val request = CommentUpdateRequest(commentId, data, metadata, mentionees)
        return EkoSocket.call(Call.create(request, CommentSingleConverter()))
                .map {
                    notifyChanges(it)
                    CommentRepositoryHelper().mapToExternalModel(CommentRepositoryHelper().attachDataToEkoComment(it))
                }
    }

    fun deleteComment(commentId: String): Completable {
        val commentDao = UserDatabase.get().commentDao()
        // Takes the first emission of the local row as a Single on the io scheduler. If the stream
        // ends without emitting, the Completable fails.
        return commentDao.getById(commentId)
                .firstOrError()
                .subscribeOn(Schedulers.io())
                .flatMapCompletable { localComment ->
                    if (localComment.syncState == AmityComment.State.FAILED.getStateName()) {
                        commentDao.delete(localComment)
                        Completable.complete()
                    } else {
                        val request = CommentDeleteRequest(commentId)
                        EkoSocket.call(Call.create(request, CommentDeleteConverter(commentId))).ignoreElement()
                    }
                }
    }

    fun getCommentCollection(referenceId: String,
                             referenceType: String,
                             isFilterByParentId: Boolean,
                             parentId: String?,
                             isDeleted: Boolean?,
                             sortOption: AmityCommentSortOption): Flowable<PagedList<AmityComment>> {
        // Each call creates a new factory, a new PublishSubject and a new boundary callback, so
        // separate collections share no paging state.
        val factory = EkoCommentFactory().getFactory(referenceId, referenceType, isFilterByParentId, parentId, isDeleted, sortOption)
        val publishSubject = PublishSubject.create<Boolean>()
        val boundaryCallback = EkoCommentBoundaryCallback(referenceId, referenceType, isFilterByParentId, parentId, isDeleted, sortOption, defaultPageSize, publishSubject)
        // The factory is mapped with the boundary callback and then built into an Rx stream that
        // uses the same callback instance.
        return factory.map(boundaryCallback).createRxCollectionWithBoundaryCallback(boundaryCallback)
    }

    fun getLatestComment(
        referenceId: String,
        referenceType: String,
        isFilterByParentId: Boolean
    ): Single<AmityComment> {
        // Asks the server for a single item (limit 1) sorted by LAST_CREATED with deleted comments
        // excluded. No parentId is sent.
        val options = CommentQueryRequest.CommentQueryRequestOptions(limit = 1, type = "pagination")
        val request =
            CommentQueryRequest(
                referenceId,
                referenceType,
                isFilterByParentId,
                isDeleted = false,
                sortBy = AmityCommentSortOption.LAST_CREATED.apiKey,
                options = options
            )
        return EkoSocket.call(Call.create(request, CommentQueryConverter()))
            .flatMap {
                // An empty result becomes an ITEM_NOT_FOUND error instead of an empty value.
                if (it.comments.isEmpty()) {
                    return@flatMap Single.error(
                        AmityException.create(
                            "item not found",
                            null,
                            AmityError.ITEM_NOT_FOUND
                        )
                    )
                }
                val commentId = it.comments.first().commentId
                // The returned entity is read synchronously from the local database by the id the
                // server returned, not taken from the response DTO.
                val comment = UserDatabase.get().commentDao().getByCommentIdNow(commentId)
                val entity = CommentRepositoryHelper().attachDataToEkoComment(comment)
                val externalModel = CommentRepositoryHelper().mapToExternalModel(entity)
                Single.just(externalModel)
            }
    }

    fun observeCommentAfter(referenceType: String, referenceId: String, parentId: String?, isFilterByParentId: Boolean, sortOption: AmityCommentSortOption, offsetCommentId: String?): Flowable<List<AmityComment>> {
        // Filtering by offset, parent and sort order is done entirely in the DAO query; here each
        // list emission is only mapped element by element.
        return UserDatabase.get().commentDao().observeCommentAfter(referenceType, referenceId,parentId,isFilterByParentId,sortOption,offsetCommentId)
            .map {
                it.map { entity ->
                    CommentRepositoryHelper()
                        .mapToExternalModel(
                            CommentRepositoryHelper().attachDataToEkoComment(entity)
                        )
                }
            }
    }

    /**
     * Loads a later page by token. Unlike loadFirstPageComments it sets no skip, limit or sort key
     * on the request.
     */
    fun loadComments(referenceId: String, referenceType: String, isFilterByParentId: Boolean, parentId: String?, isDeleted: Boolean?, token: String): Single<CommentLoadResult> {
        val commentQueryRequestOptions = CommentQueryRequest.CommentQueryRequestOptions()
        commentQueryRequestOptions.type = "pagination"
        commentQueryRequestOptions.token = token
        val commentQueryRequest = CommentQueryRequest(
                referenceId,
                referenceType,
                isFilterByParentId,
                parentId,
                isDeleted,
                options = commentQueryRequestOptions
        )
        return EkoSocket.call(Call.create(commentQueryRequest, CommentQueryConverter()))
                .map {
                    // A missing next token becomes an empty string; only the comment ids are kept,
                    // not the comment bodies.
                    CommentLoadResult(it.token?.next ?: "", it.comments.map { dto -> dto.commentId })
                }
    }

    //Most top page to load
    fun loadFirstPageComments(referenceType: String, referenceId: String, isFilterByParentId: Boolean, parentId: String?, isDeleted: Boolean?, sortOption: AmityCommentSortOption, limit: Int): Single<CommentLoadResult> {
        // The first page always starts at skip 0 and uses the caller's limit and the sort option's
        // apiKey.
        val commentQueryRequestOptions = CommentQueryRequest.CommentQueryRequestOptions()
        commentQueryRequestOptions.skip = 0
        commentQueryRequestOptions.limit = limit
        commentQueryRequestOptions.type = "pagination"
        val commentQueryRequest = CommentQueryRequest(
                referenceId,
                referenceType,
                isFilterByParentId,
                parentId,
                isDeleted,
                sortOption.apiKey,
                commentQueryRequestOptions
        )
        return EkoSocket.call(Call.create(commentQueryRequest, CommentQueryConverter()))
                .map {
                    CommentLoadResult(it.token?.next ?: "", it.comments.map { dto -> dto.commentId })
                }
    }

    /**
     * Synchronous DAO call on the caller's thread.
     */
    fun markDeletedAfterCommentId(commentId: String) {
        UserDatabase.get().commentDao().markAllDeletedAfterCommentId(commentId)
    }

    /**
     * Synchronous DAO call on the caller's thread, mirroring markDeletedAfterCommentId.
     */
    fun markDeletedBeforeCommentId(commentId: String) {
        UserDatabase.get().commentDao().markAllDeletedBeforeCommentId(commentId)
    }

    fun getCommentCollection(ids: List<String>, sortOption: AmityCommentSortOption): Flowable<List<AmityComment>> {
        // Result order comes from the DAO query for the given sortOption, not from the order of
        // ids. Ids with no local row simply produce no element.
        return UserDatabase.get().commentDao().getAllByIds(ids, sortOption)
                .map {
                    val comments = ArrayList<AmityComment>()
                    it.forEach { entity ->
                        comments.add(CommentRepositoryHelper().mapToExternalModel(CommentRepositoryHelper().attachDataToEkoComment(entity)))
                    }
                    comments
                }
    }

    private fun createTempComment(referenceType: String,
                                  referenceId: String,
                                  parentId: String?,
                                  commentId: String?,
                                  data: JsonObject?,
                                  metadata: JsonObject?,
                                  mentionees: List<AmityMentioneeTarget>?): CommentEntity {
        // For example, null or "  " yields a new ObjectId hex string, while "abc" is kept as is.
        val id = if (commentId.isNullOrBlank()) ObjectId.get().toHexString() else commentId
        val now = DateTime()
        val userId = AmityCoreClient.getUserId()
        val syncState = AmityComment.State.CREATED.getStateName()
        // Null mentionees are stored as an empty list rather than null.
        val mentionees = getMentioneesDto(mentionees) ?: listOf()
        // The entity starts in CREATED state with createdAt and updatedAt set to the same instant.
        // insertOrUpdate overwrites the state right after insertion.
        return CommentEntity(id, null, referenceType, referenceId, userId, parentId, null, null,
                data, metadata, null, null, null, 0, null, now, syncState, mentionees).apply {
            createdAt = now
            updatedAt = now
        }
    }

    private fun getMentioneesDto(mentionees: List<AmityMentioneeTarget>?): List<EkoMentioneesDto>? {
        return mentionees?.map {
            EkoMentioneesDto(it.type, it.userIds)
        }
    }

    /**
     * The flag entity carries only the comment id; its other fields keep their defaults.
     */
    private fun createTempFlag(commentId: String) = EkoCommentFlagEntity().apply {
        this.commentId = commentId
    }

    private fun insertOrUpdate(comment: CommentEntity,
                               commentFlag: EkoCommentFlagEntity,
                               syncState: String) {
        val commentDao = UserDatabase.get().commentDao()
        val commentFlagDao = UserDatabase.get().commentFlagDao()

        // The comment row is inserted first, then its flag. updateSyncState then writes the
        // comment a second time with the requested state.
        commentDao.insert(comment)
        commentFlagDao.insert(commentFlag)
        updateSyncState(comment, syncState)
    }

    /**
     * Mutates the passed entity as well as the stored row, so the caller's object reflects the new
     * state.
     */
    private fun updateSyncState(comment: CommentEntity, syncState: String) {
        val commentDao = UserDatabase.get().commentDao()
        comment.syncState = syncState
        commentDao.update(comment)
    }

    private fun notifyChanges(comment: CommentEntity) {
        // Both reference fields must be non-null here; a null value throws before any row is
        // touched.
        val referenceType = comment.referenceType!!
        val referenceId = comment.referenceId!!
        // For a POST reference the post row and the parent comment are both refreshed; any other
        // reference only refreshes the parent.
        when (AmityComment.Reference.from(referenceType, referenceId)) {
            is AmityComment.Reference.POST -> {
                updatePost(comment)
                updateParentComment(comment)
            }
            else -> {
                updateParentComment(comment)
            }
        }
    }

    private fun incrementCommentCount(comment: CommentEntity) {
        // Increments the comment count on the post whose id equals the comment's referenceId.
        UserDatabase.get().postDao().incrementCommentCount(comment.referenceId)
    }

    private fun updatePost(comment: CommentEntity) {
        UserDatabase.get().postDao().updatePost(comment.referenceId)
    }

    private fun updateParentComment(comment: CommentEntity) {
        val commentId = comment.parentId
        // Top-level comments have no parentId, so no parent row is touched.
        if (commentId != null) {
            UserDatabase.get().commentDao().updateComment(commentId)
        }
    }

    fun hasInLocal(commentId: String): Boolean {
        // Synchronous lookup; true when a local row exists for the id.
        return UserDatabase.get().commentDao().getByIdNow(commentId) != null
    }
}
