/*
 * Describes a text comment to be created. The Builder gathers the target reference, optional
 * parent and id, text, metadata and mentions. build() hands all but the text to the
 * AmityCommentCreator base and keeps the text for getData(), which supplies the type-specific
 * JSON. The reference, parent, text and id setters are internal, so code in the module sets them,
 * while callers reach only metadata and mentions.
 */
package com.elvivik.socialcloud.sdk.social.comment

import com.elvivik.socialcloud.sdk.core.mention.AmityMentionType
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.syvavia.ekosdk.comment.create.AmityCommentCreator
import com.google.gson.JsonObject

class AmityTextCommentCreator private constructor(
    referenceType: String,
    referenceId: String,
    parentId: String?,
    commentId: String?,
    private val text: String,
    metadata: JsonObject?,
    mentionees: List<AmityMentioneeTarget>?
) : AmityCommentCreator(referenceType, referenceId, parentId, commentId, metadata, mentionees) {

    /**
     * Builds a new object on each call that holds only the text, because metadata and mentions
     * reach the base class separately.
     */
    override fun getData(): JsonObject {
        val data = JsonObject()
        data.addProperty("text", text)
        return data
    }

    class Builder {
        /**
         * These empty-string defaults reach the base class unchanged if the internal setters are
         * skipped.
         */
        private var referenceType: String = ""
        private var referenceId: String = ""
        /**
         * Stays null unless set, and null is passed to the base as is.
         */
        private var parentId: String? = null
        private var text: String = ""
        private var commentId: String? = null
        private var metadata: JsonObject? = null
        private var mentionees: List<AmityMentioneeTarget>? = null

        internal fun referenceType(referenceType: String): Builder {
            this.referenceType = referenceType
            return this
        }

        internal fun referenceId(referenceId: String): Builder {
            this.referenceId = referenceId
            return this
        }

        internal fun parentId(parentId: String?): Builder {
            this.parentId = parentId
            return this
        }

        internal fun text(text: String): Builder {
            this.text = text
            return this
        }

        internal fun commentId(commentId: String?): Builder {
            this.commentId = commentId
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
            // Replaces any earlier mention list with a single USER target that holds every id. For
            // example, ["a","b"] becomes one target with two users, and a second call discards the
            // first list.
            mentionees = listOf(
                AmityMentioneeTarget(
                    AmityMentionType.USER.apiKey,
                    userIds
                )
            )
            return this
        }

        fun build(): AmityTextCommentCreator {
            return AmityTextCommentCreator(
                referenceType,
                referenceId,
                parentId,
                commentId,
                text,
                metadata,
                mentionees
            )
        }
    }


}
