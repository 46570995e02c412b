package com.elvivik.socialcloud.sdk.social.domain.post

import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.post.PostRepository

/**
 * The stored post of [postId], composed; null when it is not stored.
 */
class PostGetUseCase {
    fun execute(postId: String): AmityPost? = PostRepository().getPostNow(postId)?.let(PostComposerUseCase()::execute)
}

/**
 * The stored posts of the ids, composed, in the order of the ids; ids not stored are left out.
 */
class PostsGetUseCase {
    fun execute(postIds: List<String>): List<AmityPost> = PostRepository().getPostsNow(postIds).map(PostComposerUseCase()::execute)
}
