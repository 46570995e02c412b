/*
 * Final step before the text comment builder: it copies the collected reference, parent and
 * comment IDs into an AmityTextCommentCreator.Builder.
 */
package com.elvivik.socialcloud.sdk.social.comment

import com.elvivik.socialcloud.sdk.api.social.comment.create.AmityTextCommentCreator

class AmityCommentCreateTypeSelector(
    private val referenceType: String,
    private val referenceId: String,
    private val parentId: String? = null,
    private val commentId: String? = null) {
    /**
     * Build a comment with text type
     *
     * @param text text for comment
     */
    fun text(text: String): AmityTextCommentCreator.Builder {
        // Each call returns a fresh builder, so one selector can start several comments with
        // different text.
        return AmityTextCommentCreator.Builder()
            .referenceType(referenceType)
            .referenceId(referenceId)
            .parentId(parentId)
            .commentId(commentId)
            .text(text)
    }
}
