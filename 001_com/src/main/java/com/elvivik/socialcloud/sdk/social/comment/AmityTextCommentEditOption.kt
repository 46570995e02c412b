/*
 * Seeds a text-comment editor builder with the comment id and new text.
 */
package com.elvivik.socialcloud.sdk.social.comment

class AmityTextCommentEditOption(private val commentId: String) {
    fun text(text: String): AmityTextCommentEditor.Builder {
        return AmityTextCommentEditor.Builder(commentId = commentId).text(text = text)
    }
}
