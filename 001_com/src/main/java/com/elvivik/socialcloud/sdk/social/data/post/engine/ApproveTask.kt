/*
 * Immutable value naming one comment of a post as approved.
 */
package com.elvivik.socialcloud.sdk.social.data.post.engine

data class ApproveTask(override val postId: String, val commentId: String) : CommentChangeTask
