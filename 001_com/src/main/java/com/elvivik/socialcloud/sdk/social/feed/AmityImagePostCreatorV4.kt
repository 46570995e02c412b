/*
 * Assembles an image post request the same way as AmityImagePostCreator, except that the images
 * sit in a private constructor property and reach the base class only through the overridden files
 * getter. Builder setters chain by returning the same Builder. build() copies the current values
 * into a new creator without checking them, so a Builder can be reused, and each build reflects
 * whatever was set last.
 */
package com.elvivik.socialcloud.sdk.social.feed

import com.elvivik.socialcloud.sdk.core.file.AmityImage
import com.elvivik.socialcloud.sdk.core.mention.AmityMentionType
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.google.gson.JsonObject

class AmityImagePostCreatorV4 private constructor(
    targetType: String,
    targetId: String,
    override val text: String,
    private val images: List<AmityImage>,
    metadata: JsonObject?,
    mentionees: List<AmityMentioneeTarget>?
) : AmityPostCreatorV4(targetType, targetId, metadata, mentionees) {

    override val postDataType: AmityPost.DataType
        get() = AmityPost.DataType.IMAGE

    /**
     * Returns the same list the builder held at build time, not a copy.
     */
    override val files: List<AmityImage>
        get() = images

    class Builder {

        private var targetType: String = ""
        private var targetId: String = ""
        private var text: String = ""
        /**
         * Starts empty, so calling build() before images() yields an image post with no files.
         */
        private var images: List<AmityImage> = arrayListOf()
        private var metadata: JsonObject? = null
        private var mentionees: List<AmityMentioneeTarget>? = null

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

        internal fun images(vararg images: AmityImage): Builder {
            this.images = images.asList()
            return this
        }

        fun metadata(metadata: JsonObject): Builder {
            this.metadata = metadata
            return this
        }

        /**
         * Each call replaces the earlier mentionees: mentionUsers(listOf("a")) followed by
         * mentionUsers(listOf("b")) leaves one USER target with ids ["b"].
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

        fun build(): AmityImagePostCreatorV4 {
            return AmityImagePostCreatorV4(
                this.targetType,
                this.targetId,
                this.text,
                this.images,
                this.metadata,
                this.mentionees
            )
        }
    }
}
