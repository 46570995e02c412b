/*
 * Describes an edit to a text comment. The Builder starts from the comment id and takes an
 * optional text, metadata and mentions. build() passes the id, metadata and mentions to
 * CommentEditor and keeps the text for getData(), whose result apply() sends along with them.
 */
package com.elvivik.socialcloud.sdk.social.comment

import com.elvivik.socialcloud.sdk.core.mention.AmityMentionType
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.google.gson.JsonObject

class AmityTextCommentEditor(
    commentId: String,
    private val text: String?,
    metadata: JsonObject?,
    mentionees: List<AmityMentioneeTarget>?
) : CommentEditor(commentId, metadata, mentionees) {

    override fun getData(): JsonObject {
        val data = JsonObject()
        // Text is added only when set, so an edit that changes only metadata or mentions sends an
        // empty data object.
        text?.let { data.addProperty("text", it) }
        return data
    }

    class Builder(private val commentId: String) {
        private var text: String? = null
        private var metadata: JsonObject? = null
        private var mentionees: List<AmityMentioneeTarget>? = null

        fun text(text: String): Builder {
            this.text = text
            return this
        }

        fun metadata(metadata: JsonObject): Builder {
            this.metadata = metadata
            return this
        }

        /**
         * @param userIds: Users to mention in the comment.
         * @return builder with the mentioned users.
         */
        fun mentionUsers(userIds: List<String>): Builder {
            // Replaces any earlier mention list with one USER target that lists every given id.
            this.mentionees = listOf(
                AmityMentioneeTarget(
                    AmityMentionType.USER.apiKey,
                    userIds
                )
            )
            return this
        }

        fun build(): AmityTextCommentEditor {
            return AmityTextCommentEditor(commentId, text, metadata, mentionees)
        }
    }


}
