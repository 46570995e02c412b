/*
 * Edits a video post. The nested Builder accumulates optional text, metadata, a USER mention
 * target and video attachments, and build() passes them to AmityVideoPostEditor, which reuses the
 * inherited getData for its text. Setter order does not matter, because each call only overwrites
 * its own field and returns the builder. Videos become AmityPostAttachment entries typed VIDEO as
 * soon as attachments() is called.
 */
package com.syvavia.ekosdk.feed.edit

import com.elvivik.socialcloud.sdk.model.core.file.AmityVideo
import com.elvivik.socialcloud.sdk.core.mention.AmityMentionType
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.syvavia.ekosdk.internal.AmityPostAttachment
import com.google.gson.JsonObject

/**
 * This is a post editor for video post.
 *
 */
class AmityVideoPostEditor internal constructor(
    postId: String,
    private val text: String?,
    metadata: JsonObject?,
    mentionees: List<AmityMentioneeTarget>?,
    attachments: List<AmityPostAttachment>?
) : AmityAttachmentPostEditor(postId, text, metadata, mentionees, attachments) {

    /**
     * This is a builder class for video post.
     *
     */
    class Builder(
        private val postId: String
    ) : AmityAttachmentPostEditor.Builder<AmityVideo>(postId) {

        /**
         * Every field defaults to null and is forwarded unchanged by build(), so calling no
         * setters gives an editor with all four values null.
         */
        private var text: String? = null
        private var metadata: JsonObject? = null
        private var mentionees: List<AmityMentioneeTarget>? = null
        private var attachments: List<AmityPostAttachment>? = null

        /**
         * Provides text of the post.
         * @param text String is post text intended to use.
         *
         * @return AmityVideoPostEditor.Builder it self for chained method.
         */
        override fun text(text: String?): Builder {
            this.text = text
            return this
        }

        /**
         * Provides metadata of the post. It can be any arbitrary data.
         * @param metadata JsonObject is metadata of the post.
         *
         * @return AmityVideoPostEditor.Builder it self for chained method.
         */
        override fun metadata(metadata: JsonObject): Builder {
            this.metadata = metadata
            return this
        }

        /**
         * Provides list of mentioned userIds for a post by text.
         * @param userIds List<String> is list of userIds that is mentioned in text.
         *
         * @return AmityVideoPostEditor.Builder it self for chained method.
         */
        fun mentionUsers(userIds: List<String>): Builder {
            // A later call discards earlier mentions: the ids always form exactly one USER target.
            // For example, mentionUsers(["x"]) followed by mentionUsers(["y","z"]) leaves a target
            // with "y" and "z" only.
            this.mentionees = listOf(
                    AmityMentioneeTarget(
                            AmityMentionType.USER.apiKey,
                            userIds
                    )
            )
            return this
        }

        /**
         * Provides the videos that will be used in updated video post.
         * @param attachments list of [AmityVideo].
         *
         * @return AmityVideoPostEditor.Builder it self for chained method.
         */
        override fun attachments(attachments: List<AmityVideo>): Builder {
            // Only the file id of each AmityVideo is kept, labelled with the VIDEO type key, and
            // list order is preserved. An empty input stores an empty list, which differs from
            // leaving the field null by never calling this method.
            this.attachments = attachments.map {
                AmityPostAttachment(
                        fileId = it.getFileId(),
                        type = AmityPost.DataType.VIDEO.apiKey
                )
            }
            return this
        }

        /**
         * Builds video post editor.
         *
         * @return AmityVideoPostEditor built from AmityVideoPostEditor.Builder.
         */
        override fun build(): AmityVideoPostEditor {
            // A new editor is created on each call from the builder's current state, so one
            // builder can produce several editors as its fields change.
            return AmityVideoPostEditor(
                    postId,
                    text,
                    metadata,
                    mentionees,
                    attachments
            )
        }
    }
}
