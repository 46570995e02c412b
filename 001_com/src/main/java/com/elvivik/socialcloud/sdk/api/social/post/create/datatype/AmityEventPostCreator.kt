/*
 * Describes an event post for creation. A Builder collects the target, event id, title, text and
 * optional metadata and mentions, and build() returns a creator whose overridden hooks the
 * AmityPostCreator base class reads. composeData() puts the event fields into the JSON data
 * payload.
 */
package com.elvivik.socialcloud.sdk.api.social.post.create.datatype

import com.elvivik.socialcloud.sdk.core.mention.AmityMentionType
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.google.gson.JsonObject

class AmityEventPostCreator private constructor(
    targetType: String,
    targetId: String,
    private val title: String,
    private val text: String,
    private val eventId: String,
    metadata: JsonObject?,
    mentionees: List<AmityMentioneeTarget>?,
) : AmityPostCreator(targetType, targetId, metadata, mentionees) {

    /**
     * Every field starts empty or null, so build() cannot fail on missing input, and an unset
     * title, text or eventId is sent as an empty string.
     */
    class Builder {
        private var targetType: String = ""
        private var targetId: String = ""
        private var title: String = ""
        private var text: String = ""
        private var eventId: String = ""
        private var metadata: JsonObject? = null
        private var mentionees: List<AmityMentioneeTarget>? = null

        /**
         * These target and event setters are internal, so code outside the module gets them
         * pre-filled through AmityPostCreationDataType.event().
         */
        internal fun targetType(targetType: String): Builder {
            this.targetType = targetType
            return this
        }

        internal fun targetId(targetId: String): Builder {
            this.targetId = targetId
            return this
        }

        internal fun eventId(eventId: String): Builder {
            this.eventId = eventId
            return this
        }

        fun title(title: String): Builder {
            this.title = title
            return this
        }

        fun text(text: String): Builder {
            this.text = text
            return this
        }

        fun metadata(metadata: JsonObject): Builder {
            this.metadata = metadata
            return this
        }

        /**
         * Each call replaces earlier mentionees with one USER-type target holding every given id,
         * so ["a","b"] gives one target, not two.
         */
        fun mentionUsers(userIds: List<String>): Builder {
            this.mentionees = listOf(AmityMentioneeTarget(AmityMentionType.USER.apiKey, userIds))
            return this
        }

        fun build(): AmityEventPostCreator {
            return AmityEventPostCreator(targetType, targetId, title, text, eventId, metadata, mentionees)
        }

    }

    override fun isCustomDataType(): Boolean = true

    override fun getPostDataType(): AmityPost.DataType = AmityPost.DataType.EVENT

    /**
     * Builds a fresh object on each call with exactly these three string properties. Metadata and
     * mentionees go to the base class instead.
     */
    override fun composeData(): JsonObject = JsonObject().apply {
        addProperty("eventId", eventId)
        addProperty("title", title)
        addProperty("text", text)
    }

    override fun getText(): String = text

}
