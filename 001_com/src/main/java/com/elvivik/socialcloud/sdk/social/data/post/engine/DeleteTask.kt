package com.elvivik.socialcloud.sdk.social.data.post.engine

/**
 * Stops counting commentId as a public comment of postId.
 */
data class DeleteTask(override val postId: String, val commentId: String) : CommentChangeTask
