package com.elvivik.socialcloud.sdk.social.data.post.engine

import org.joda.time.DateTime

/**
 * Sets the server baseline for postId: its comment count and the createdAt of its latest comment.
 * Create tasks older than latestCreatedAt are already in serverCommentCount and are ignored.
 */
data class ResetTask(
    override val postId: String,
    val latestCreatedAt: DateTime,
    val serverCommentCount: Int,
) : CommentChangeTask
