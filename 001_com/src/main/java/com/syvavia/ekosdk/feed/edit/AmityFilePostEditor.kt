/*
 * Edits a file post. The nested Builder gathers optional text, metadata, user mentions and files,
 * and build() hands them to AmityFilePostEditor, whose post data comes from the inherited getData.
 * Setters may be called in any order and any number of times; each call overwrites the earlier
 * value. Files are turned into AmityPostAttachment entries when attachments() is called, each
 * tagged with the FILE data type.
 */
package com.syvavia.ekosdk.feed.edit

import com.elvivik.socialcloud.sdk.model.core.file.AmityFile
import com.elvivik.socialcloud.sdk.core.mention.AmityMentionType
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.syvavia.ekosdk.internal.AmityPostAttachment
import com.google.gson.JsonObject

/**
 * This is a post editor for file post.
 *
 */
class AmityFilePostEditor internal constructor(
    postId: String,
    private val text: String?,
    metadata: JsonObject?,
    mentionees: List<AmityMentioneeTarget>?,
    attachments: List<AmityPostAttachment>?
) : AmityAttachmentPostEditor(postId, text, metadata, mentionees, attachments) {

    /**
     * This is a builder class for file post.
     *
     */
    class Builder(
            private val postId: String
    ) : AmityAttachmentPostEditor.Builder<AmityFile>(postId) {
        /**
         * All four fields start null, and build() passes them on as they are, so an editor built
         * with no setter calls has null text, metadata, mentionees and attachments.
         */
        private var text: String? = null
        private var metadata: JsonObject? = null
        private var mentionees: List<AmityMentioneeTarget>? = null
        private var attachments: List<AmityPostAttachment>? = null

        /**
         * Provides text of the post.
         * @param text String is post text intended to use.
         *
         * @return AmityFilePostEditor.Builder it self for chained method.
         */
        override fun text(text: String?): Builder {
            this.text = text
            return this
        }

        /**
         * Provides metadata of the post. It can be any arbitrary data.
         * @param metadata JsonObject is metadata of the post.
         *
         * @return AmityFilePostEditor.Builder it self for chained method.
         */
        override fun metadata(metadata: JsonObject): Builder {
            this.metadata = metadata
            return this
        }

        /**
         * Provides list of mentioned userIds for a post by text.
         * @param userIds List<String> is list of userIds that is mentioned in text.
         *
         * @return AmityFilePostEditor.Builder it self for chained method.
         */
        fun mentionUsers(userIds: List<String>): Builder {
            // This replaces any earlier mentionees instead of appending to them. All ids go into
            // one USER target, so calling with ["a","b"] and then ["c"] leaves a single target
            // holding only "c". An empty list still gives one target with no ids.
            this.mentionees = listOf(
                    AmityMentioneeTarget(
                            AmityMentionType.USER.apiKey,
                            userIds
                    )
            )
            return this
        }

        /**
         * Provides the files that will be used in updated file post.
         * @param attachments list of [AmityFile].
         *
         * @return AmityFilePostEditor.Builder it self for chained method.
         */
        override fun attachments(attachments: List<AmityFile>): Builder {
            // Only each file's id is kept, tagged with the FILE type key, and the input order is
            // preserved. An empty list stores an empty attachment list, whereas never calling this
            // method leaves the field null.
            this.attachments = attachments.map {
                AmityPostAttachment(
                        fileId = it.getFileId(),
                        type = AmityPost.DataType.FILE.apiKey
                )
            }
            return this
        }

        /**
         * Builds file post editor.
         *
         * @return AmityFilePostEditor built from AmityFilePostEditor.Builder.
         */
        override fun build(): AmityFilePostEditor {
            // Each call makes a new editor from the current field values, so the builder can be
            // changed and built again.
            return AmityFilePostEditor(
                    postId,
                    text,
                    metadata,
                    mentionees,
                    attachments
            )
        }

    }

}
