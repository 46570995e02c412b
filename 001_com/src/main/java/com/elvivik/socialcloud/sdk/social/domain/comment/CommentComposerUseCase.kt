package com.elvivik.socialcloud.sdk.social.domain.comment

import com.elvivik.socialcloud.sdk.core.data.user.UserRepository
import com.elvivik.socialcloud.sdk.model.social.comment.AmityComment

/**
 * Fills a comment with what is stored of its creator.
 */
class CommentComposerUseCase {

    fun execute(comment: AmityComment): AmityComment = comment.copy(creator = UserRepository().getUser(comment.getCreatorId()))
}
