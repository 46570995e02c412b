/*
 * Builds the request for a text comment. The Builder collects the reference, parent, text,
 * mention, link and optimistic settings, and build hands them to the private constructor. The
 * constructor passes everything except the text on to AmityCommentCreator. The creator then
 * supplies a JSON body holding only the text and reports no attachments. Setting the text is the
 * only step that adds to dataTypes.
 */
package com.elvivik.socialcloud.sdk.api.social.comment.create

import com.elvivik.socialcloud.sdk.core.mention.AmityMentionType
import com.elvivik.socialcloud.sdk.model.core.link.AmityLink
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.social.comment.AmityComment
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class AmityTextCommentCreator private constructor(
    referenceType: String,
    referenceId: String,
    parentId: String?,
    commentId: String?,
    private val text: String,
    dataTypes: List<String>,
    metadata: JsonObject?,
    mentionees: List<AmityMentioneeTarget>?,
    links: List<AmityLink>?,
    isOptimistic: Boolean,
) : AmityCommentCreator(
    referenceType,
    referenceId,
    parentId,
    commentId,
    metadata,
    mentionees,
    dataTypes,
    links,
    isOptimistic,
) {
    /**
     * Makes a new object on each call with one "text" property; for example, text "hi" gives
     * {"text":"hi"}.
     */
    override fun getData(): JsonObject {
        val data = JsonObject()
        data.addProperty("text", text)
        return data
    }

    /**
     * Text comments carry no attachments, so this always returns null.
     */
    override fun getAttachments(): JsonArray? = null

    class Builder {
        private var referenceType: String = ""
        private var referenceId: String = ""
        private var parentId: String? = null
        private var text: String = ""
        private var commentId: String? = null
        private var metadata: JsonObject? = null
        private var mentionees: List<AmityMentioneeTarget>? = null
        /**
         * Only text() adds to this list, and build passes it to the creator as the dataTypes
         * argument.
         */
        private val dataTypes: MutableList<String> = mutableListOf()
        private var links: List<AmityLink>? = null
        /**
         * Stays true unless isOptimistic(false) is called before build.
         */
        private var isOptimistic: Boolean = true

        internal fun referenceType(referenceType: String) =
            apply { this.referenceType = referenceType }

        internal fun referenceId(referenceId: String) =
            apply { this.referenceId = referenceId }

        internal fun parentId(parentId: String?) =
            apply { this.parentId = parentId }

        /**
         * Empty text is ignored, leaving text as "" with no data type. Each non-empty call appends
         * TEXT again, so two calls give two TEXT entries.
         */
        internal fun text(text: String) = apply {
            if (text.isNotEmpty()) {
                this.text = text
                this.dataTypes.add(AmityComment.DataType.TEXT.apiKey)
            }
        }

        internal fun commentId(commentId: String?) =
            apply { this.commentId = commentId }

        fun metadata(metadata: JsonObject) = apply {
            this.metadata = metadata
        }

        /**
         * Replaces any earlier mentionees with a single USER target holding all the given ids.
         */
        fun mentionUsers(userIds: List<String>) = apply {
            this.mentionees = listOf(AmityMentioneeTarget(AmityMentionType.USER.apiKey, userIds))
        }

        fun links(links: List<AmityLink>) = apply {
            this.links = links
        }

        fun isOptimistic(isOptimistic: Boolean) = apply {
            this.isOptimistic = isOptimistic
        }

        /**
         * Performs no checks, so reference fields that were never set are passed as "".
         */
        fun build(): AmityTextCommentCreator {
            return AmityTextCommentCreator(
                referenceType,
                referenceId,
                parentId,
                commentId,
                text,
                dataTypes,
                metadata,
                mentionees,
                links,
                isOptimistic,
            )
        }
    }
}
