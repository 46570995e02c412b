package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import com.syvavia.ekosdk.internal.PostEntity

@Dao
abstract class EkoPostDao : EkoObjectDao<PostEntity>() {

    @Query("SELECT * FROM post WHERE postId = :postId LIMIT 1")
    abstract fun getByIdNow(postId: String): PostEntity?

    /**
     * Stores the comment counts worked out on the device: localCommentCount is the total with the
     * pending authored comments, pendingAuthoredCommentCount those pending ones. The server's
     * commentCount stays as it is.
     */
    @Query("UPDATE post SET localCommentCount = :commentCount, pendingAuthoredCommentCount = :pendingCommentsCount WHERE postId = :postId")
    abstract fun updateLocalCommentCount(postId: String, commentCount: Int, pendingCommentsCount: Int)

    @Query("SELECT * FROM post WHERE postId = :postId LIMIT 1")
    abstract fun getById(postId: String): io.reactivex.Flowable<PostEntity>

    @Query("SELECT * FROM post WHERE postId IN (:postIds)")
    abstract fun getByIdsNow(postIds: List<String>): List<PostEntity>

    @Query("UPDATE post SET feedType = :feedType WHERE postId = :postId")
    abstract fun updateFeedType(postId: String, feedType: String)

    /**
     * Marks the post and its child posts deleted.
     */
    @Query("UPDATE post SET isDeleted = 1 WHERE postId = :postId OR parentPostId = :postId")
    abstract fun softDelete(postId: String)

    @Query("DELETE FROM post WHERE postId = :postId OR parentPostId = :postId")
    abstract fun hardDelete(postId: String)

    /**
     * Rewrites the post as it is, so that its observers read it again.
     */
    @Query("UPDATE post SET postId = postId WHERE postId = :postId")
    abstract fun notifyPost(postId: String)

    /**
     * The latest post of a raw query over post, re-run when posts change.
     */
    @RawQuery(observedEntities = [PostEntity::class])
    abstract fun getLatestPostImpl(query: SimpleSQLiteQuery): io.reactivex.Flowable<List<PostEntity>>

    @Query("DELETE FROM post")
    abstract override fun deleteAll()
}
