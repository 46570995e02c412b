/*
 * Closed family of comment-change events, each tied to one post.
 */
package com.elvivik.socialcloud.sdk.social.data.post.engine

sealed interface CommentChangeTask {
    val postId: String
}
