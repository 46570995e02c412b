/*
 * Room DAO over the comment table that adds lookups by id, an observed newest-comment query for a
 * reference or thread, approval changes and deletions to the inherited insert and update calls.
 * getById, getLatest and getLatestCommentImpl return RxJava 2 Flowables of lists, which emit an
 * empty list while nothing matches and re-run on each comment change.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import com.syvavia.ekosdk.internal.entity.CommentEntity

@Dao
abstract class EkoCommentDao : EkoObjectDao<CommentEntity>() {

    /**
     * Null when no comment has the id.
     */
    @Query("SELECT * FROM comment WHERE commentId = :commentId LIMIT 1")
    abstract fun getByIdNow(commentId: String): CommentEntity?

    @Query("SELECT * FROM comment WHERE commentId = :commentId LIMIT 1")
    abstract fun getById(commentId: String): io.reactivex.Flowable<List<CommentEntity>>

    @Query("SELECT * FROM comment WHERE commentId IN (:commentIds)")
    abstract fun getByIdsNow(commentIds: List<String>): List<CommentEntity>

    /**
     * The newest approved, undeleted comment on the reference: among top-level comments, or among
     * the replies to parentId.
     */
    @Query(
        "SELECT * FROM comment WHERE referenceType = :referenceType AND referenceId = :referenceId" +
            " AND ((:parentId IS NULL AND parentId IS NULL) OR parentId = :parentId)" +
            " AND isDeleted = 0 AND approvalStatus = 'approved' ORDER BY createdAt DESC LIMIT 1"
    )
    /**
     * With parentId null only the first branch can match, selecting top-level comments; with a
     * value, parentId = :parentId selects its direct replies only.
     */
    abstract fun getLatest(referenceType: String, referenceId: String, parentId: String?): io.reactivex.Flowable<List<CommentEntity>>

    @Query("UPDATE comment SET approvalStatus = :approvalStatus WHERE commentId = :commentId")
    abstract fun updateApprovalStatus(commentId: String, approvalStatus: String)

    /**
     * Marks the comment and its direct replies; replies of replies keep their flag.
     */
    @Query("UPDATE comment SET isDeleted = 1 WHERE commentId = :commentId OR parentId = :commentId")
    abstract fun softDelete(commentId: String)

    /**
     * Removes the comment and its direct replies; deeper replies stay stored.
     */
    @Query("DELETE FROM comment WHERE commentId = :commentId OR parentId = :commentId")
    abstract fun hardDelete(commentId: String)

    /** The comments of a raw query over comment, re-run when comments change. */
    @RawQuery(observedEntities = [CommentEntity::class])
    abstract fun getLatestCommentImpl(query: SimpleSQLiteQuery): io.reactivex.Flowable<List<CommentEntity>>

    @Query("DELETE FROM comment")
    abstract override fun deleteAll()
}
