/*
 * Edits an image post. The nested Builder collects text, metadata, mentioned user ids and images,
 * then build() creates an AmityImagePostEditor; the text reaches the post data only through the
 * inherited getData. Each setter overwrites its field and returns the same builder, so chained
 * calls apply in order and the last one wins. Images are reduced to AmityPostAttachment entries
 * carrying the IMAGE data type when attachments() is called, not at build time.
 */
package com.syvavia.ekosdk.feed.edit

import com.elvivik.socialcloud.sdk.model.core.file.AmityImage
import com.elvivik.socialcloud.sdk.core.mention.AmityMentionType
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.syvavia.ekosdk.internal.AmityPostAttachment
import com.google.gson.JsonObject

/**
 * This is a post editor for image post.
 *
 */
class AmityImagePostEditor internal constructor(
    postId: String,
    private val text: String?,
    metadata: JsonObject?,
    mentionees: List<AmityMentioneeTarget>?,
    attachments: List<AmityPostAttachment>?
) : AmityAttachmentPostEditor(postId, text, metadata, mentionees, attachments) {

    /**
     * This is a builder class for image post.
     *
     */
    class Builder(
            private val postId: String
    ) : AmityAttachmentPostEditor.Builder<AmityImage>(postId) {

        /**
         * These fields are null until a setter runs, and unset fields stay null in the built
         * editor.
         */
        private var text: String? = null
        private var metadata: JsonObject? = null
        private var mentionees: List<AmityMentioneeTarget>? = null
        private var attachments: List<AmityPostAttachment>? = null

        /**
         * Provides text of the post.
         * @param text String is post text intended to use.
         *
         * @return AmityImagePostEditor.Builder it self for chained method.
         */
        override fun text(text: String?): Builder {
            this.text = text
            return this
        }

        /**
         * Provides metadata of the post. It can be any arbitrary data.
         * @param metadata JsonObject is metadata of the post.
         *
         * @return AmityImagePostEditor.Builder it self for chained method.
         */
        override fun metadata(metadata: JsonObject): Builder {
            this.metadata = metadata
            return this
        }

        /**
         * Provides list of mentioned userIds for a post by text.
         * @param userIds List<String> is list of userIds that is mentioned in text.
         *
         * @return AmityImagePostEditor.Builder it self for chained method.
         */
        fun mentionUsers(userIds: List<String>): Builder {
            // All given ids are wrapped in a single mention target of type USER, replacing any
            // previous value. For example, mentionUsers(["u1","u2"]) stores one target listing
            // both ids.
            this.mentionees = listOf(
                    AmityMentioneeTarget(
                            AmityMentionType.USER.apiKey,
                            userIds
                    )
            )
            return this
        }

        /**
         * Provides the images that will be used in updated image post.
         * @param attachments list of [AmityImage].
         *
         * @return AmityImagePostEditor.Builder it self for chained method.
         */
        override fun attachments(attachments: List<AmityImage>): Builder {
            // Each AmityImage contributes only its file id, typed with the IMAGE key, in the same
            // order as the input. Passing two images yields two attachments; passing an empty list
            // gives an empty list rather than null.
            this.attachments = attachments.map {
                AmityPostAttachment(
                        fileId = it.getFileId(),
                        type = AmityPost.DataType.IMAGE.apiKey
                )
            }
            return this
        }

        /**
         * Builds image post editor.
         *
         * @return AmityImagePostEditor built from AmityImagePostEditor.Builder.
         */
        override fun build(): AmityImagePostEditor {
            // The editor is built from whatever the fields hold at this moment. Repeated calls
            // return separate editors, and later setter calls do not affect an editor that has
            // already been built.
            return AmityImagePostEditor(
                    postId,
                    text,
                    metadata,
                    mentionees,
                    attachments
            )
        }
    }
}
