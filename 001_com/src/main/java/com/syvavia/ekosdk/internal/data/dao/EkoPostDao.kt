package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Query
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

    @Query("DELETE FROM post")
    abstract override fun deleteAll()
}
