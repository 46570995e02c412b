/*
 * Assembles an image post request. The nested Builder collects target, text, images, metadata and
 * user mentions, and build() hands them to the private constructor. That constructor forwards
 * target, metadata and mentionees to AmityPostCreatorV4 and keeps text and images as overridden
 * properties. The Builder is the only way to create an instance, and build() does no validation,
 * so any field left unset arrives with its initial value.
 */
package com.elvivik.socialcloud.sdk.social.feed

import com.elvivik.socialcloud.sdk.core.file.AmityImage
import com.elvivik.socialcloud.sdk.core.mention.AmityMentionType
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.google.gson.JsonObject

class AmityImagePostCreator private constructor(
    targetType: String,
    targetId: String,
    override val text: String,
    override val files: List<AmityImage>,
    metadata: JsonObject?,
    mentionees: List<AmityMentioneeTarget>?
) : AmityPostCreatorV4(targetType, targetId, metadata, mentionees) {

    /**
     * Always IMAGE, whatever files were supplied, including none.
     */
    override val postDataType: AmityPost.DataType
        get() = AmityPost.DataType.IMAGE

    class Builder {

        private var targetType: String = ""
        private var targetId: String = ""
        private var text: String = ""
        private var files: List<AmityImage> = arrayListOf()
        private var metadata: JsonObject? = null
        private var mentionees: List<AmityMentioneeTarget>? = null

        /**
         * Internal, like targetId and images, so code outside the module cannot set these through
         * the builder.
         */
        internal fun targetType(targetType: String): Builder {
            this.targetType = targetType
            return this
        }

        internal fun targetId(targetId: String): Builder {
            this.targetId = targetId
            return this
        }

        fun text(text: String): Builder {
            this.text = text
            return this
        }

        /**
         * Replaces any earlier images rather than appending to them; calling it with no arguments
         * leaves an empty list.
         */
        internal fun images(vararg files: AmityImage): Builder {
            this.files = files.asList()
            return this
        }

        fun metadata(metadata: JsonObject): Builder {
            this.metadata = metadata
            return this
        }

        /**
         * Overwrites earlier mentions with one USER target, so only the last call counts; an empty
         * userIds list still produces that one target, with no ids.
         */
        fun mentionUsers(userIds: List<String>): Builder {
            mentionees = listOf(
                AmityMentioneeTarget(
                    AmityMentionType.USER.apiKey,
                    targetIds = userIds
                )
            )
            return this
        }

        fun build(): AmityImagePostCreator {
            return AmityImagePostCreator(
                this.targetType,
                this.targetId,
                this.text,
                this.files,
                this.metadata,
                this.mentionees
            )
        }
    }
}
