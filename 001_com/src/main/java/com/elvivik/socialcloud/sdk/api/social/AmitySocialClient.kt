package com.elvivik.socialcloud.sdk.api.social

import com.elvivik.socialcloud.sdk.api.social.comment.AmityCommentRepository
import com.elvivik.socialcloud.sdk.api.social.post.AmityPostRepository

/**
 * Hands out the social repositories.
 */
object AmitySocialClient {

    fun newPostRepository(): AmityPostRepository = AmityPostRepository()

    fun newCommentRepository(): AmityCommentRepository = AmityCommentRepository()
}
