package com.elvivik.socialcloud.sdk.social.data.post.engine

import org.joda.time.DateTime

/**
 * Counts commentId, created at createdAt, as a new public comment of postId.
 */
data class CreateTask(override val postId: String, val commentId: String, val createdAt: DateTime) : CommentChangeTask
