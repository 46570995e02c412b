/*
 * A stateless singleton. Each call constructs a new repository of the matching kind, so two calls
 * never return the same instance.
 */
package com.elvivik.socialcloud.sdk.api.social

import com.elvivik.socialcloud.sdk.api.social.comment.AmityCommentRepository
import com.elvivik.socialcloud.sdk.api.social.community.AmityCommunityRepository
import com.elvivik.socialcloud.sdk.api.social.post.AmityPostRepository

/**
 * Hands out the social repositories.
 */
object AmitySocialClient {

    fun newCommunityRepository(): AmityCommunityRepository = AmityCommunityRepository()

    fun newPostRepository(): AmityPostRepository = AmityPostRepository()

    fun newCommentRepository(): AmityCommentRepository = AmityCommentRepository()

    /**
     * The event repository is named by its full package, since this file does not import it.
     */
    fun newEventRepository(): com.elvivik.socialcloud.sdk.api.social.event.AmityEventRepository =
        com.elvivik.socialcloud.sdk.api.social.event.AmityEventRepository()
}
