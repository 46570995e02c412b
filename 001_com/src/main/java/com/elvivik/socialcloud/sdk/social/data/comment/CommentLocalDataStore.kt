/*
 * Reads and writes comments in the local Room database. Saves come either from server answers,
 * merged with any stored copy, or from local copies written directly. The observe methods turn
 * Room's reactive list queries into RxJava 3 streams of single comments. Each write is wrapped in
 * a Completable, so nothing touches the database until it is subscribed, and the DAO is looked up
 * on every use rather than held.
 */
package com.elvivik.socialcloud.sdk.social.data.comment

import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxremotemediator.AmityPagingId
import com.syvavia.ekosdk.internal.api.dto.EkoCommentDto
import com.syvavia.ekosdk.internal.api.mapper.EkoCommentMapper
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.entity.CommentEntity
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import hu.akarnokd.rxjava3.bridge.RxJavaBridge
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class CommentLocalDataStore {

    private val commentDao get() = UserDatabase.get().commentDao()

    /** Keeps the newer of the stored and the incoming copy of each comment (read and written in one transaction). */
    fun saveComments(comments: List<EkoCommentDto>): Completable = Completable.fromAction {
        // An empty list returns before any transaction or query is opened.
        if (comments.isEmpty()) return@fromAction
        val mapper = EkoCommentMapper.MAPPER
        UserDatabase.get().runInTransaction {
            // Loads the stored rows for all incoming ids in one query and indexes them by id, so
            // the merge below needs one map lookup per comment.
            val stored = commentDao.getByIdsNow(comments.map { it.commentId }).associateBy { it.commentId }
            // A comment with no stored row is inserted as mapped. Otherwise mapper.update receives
            // the stored and incoming entities, and its result is what gets written.
            commentDao.insert(comments.map { dto -> mapper.map(dto).let { entity -> stored[dto.commentId]?.let { mapper.update(it, entity) } ?: entity } })
        }
    }

    fun saveComment(comment: CommentEntity): Completable = Completable.fromAction { commentDao.insert(comment) }

    fun getComment(commentId: String): CommentEntity? = commentDao.getByIdNow(commentId)

    /**
     * Room emits a list on each change. concatMapIterable flattens it, so an empty result emits
     * nothing instead of a null item.
     */
    fun observeComment(commentId: String): Flowable<CommentEntity> =
        RxJavaBridge.toV3Flowable(commentDao.getById(commentId)).concatMapIterable { it }

    fun observeLatestComment(referenceType: String, referenceId: String, parentId: String?): Flowable<CommentEntity> =
        RxJavaBridge.toV3Flowable(commentDao.getLatest(referenceType, referenceId, parentId)).concatMapIterable { it }

    fun updateApprovalStatus(commentId: String, approvalStatus: String): Completable =
        Completable.fromAction { commentDao.updateApprovalStatus(commentId, approvalStatus) }

    fun deleteComment(commentId: String, hardDelete: Boolean): Completable = Completable.fromAction {
        // A hard delete calls the DAO's hardDelete and a soft delete calls softDelete; both go
        // through the same Completable.
        if (hardDelete) commentDao.hardDelete(commentId) else commentDao.softDelete(commentId)
    }

    /**
     * Each comment stored after this call that matches [keyCreator]'s filter but is not among the
     * query's fetched ids.
     */
    fun getLatestComment(keyCreator: DynamicQueryStreamKeyCreator, nonce: Int): Flowable<CommentEntity> = Flowable.defer {
        // The key creator's filter is spliced in as SQL text, while the time, hash and nonce are
        // bound as arguments, so the filter must already be valid SQL over the comment table.
        val sql = "SELECT comment.* FROM comment WHERE comment.updatedAt > ? and (${keyCreator.getFilterQuery()})" +
            " and comment.commentId not in (SELECT amity_paging_id.id FROM amity_paging_id WHERE amity_paging_id.hash = ? and amity_paging_id.nonce = ?)" +
            " ORDER BY comment.updatedAt DESC LIMIT 1"
        // This is computed inside defer, so the cut-off is the moment of subscription, not of
        // building the stream, taken in UTC.
        val now = DateTime.now().withZone(DateTimeZone.UTC).toString()
        RxJavaBridge.toV3Flowable(
            commentDao.getLatestCommentImpl(SimpleSQLiteQuery(sql, arrayOf(now, AmityPagingId.hash(keyCreator.toMap()), nonce)))
        ).concatMapIterable { it }
    }
}
