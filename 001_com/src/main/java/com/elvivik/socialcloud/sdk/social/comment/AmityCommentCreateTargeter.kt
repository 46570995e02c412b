/*
 * Starts the comment-creation chain. The targeter picks a post or content as the reference, and
 * its Builder adds an optional parent comment for replies. with() then forwards the reference
 * type, reference ID, parent ID and the targeter's comment ID to AmityCommentCreateTypeSelector.
 * The same targeter can start several builders, and each one carries the same comment ID.
 */
package com.elvivik.socialcloud.sdk.social.comment

import com.syvavia.ekosdk.comment.CommentType

/**
 * Create a comment for post or content
 */
class AmityCommentCreateTargeter internal constructor(private val commentId: String? = null) {
    /**
     * Create a comment for a post
     *
     * @param postId post ID to create a comment for
     * @return [Builder] for building the comment
     */
    fun post(postId: String) = Builder(CommentType.POST.value, postId, commentId)

    /**
     * Create a comment for an content
     *
     * @param contentId content ID to create comment for
     * @return [Builder] for building the comment
     */
    fun content(contentId: String) = Builder(CommentType.CONTENT.value, contentId, commentId)

    /**
     * A builder for creating comment reply
     *
     * @property referenceType comment reference type to create comment for
     * @property referenceId comment reference ID to create comment for
     * @property parentId ID of parent comment to be replied
     */
    class Builder internal constructor(private val referenceType: String, private val referenceId: String, private val commentId: String? = null) {

        // Stays null unless parentId() is called, and a later call overwrites an earlier value.
        // Whatever value it holds when with() runs is the one passed on.
        private var parentId: String? = null

        /**
         * Build comment for reply given parent ID
         *
         * @param parentId parent comment ID to reply for
         */
        fun parentId(parentId: String?) = apply { this.parentId = parentId }

        /**
         * Fill values for comment creation
         *
         * @return AmityCommentCreateTypeSelector
         */
        fun with() = AmityCommentCreateTypeSelector(referenceType, referenceId, parentId, commentId)
    }

}
