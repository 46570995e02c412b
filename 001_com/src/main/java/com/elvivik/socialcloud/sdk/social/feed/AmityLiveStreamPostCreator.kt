/*
 * Builds a live stream post request. The Builder gathers target, text, stream id, metadata and
 * user mentions, and build() passes them to the private constructor. The creator overrides the
 * base class hooks to report a LIVE_STREAM type, to flag itself as a custom data type and to
 * supply its own data object. Target, metadata and mentionees go to AmityPostCreatorV4 unchanged,
 * while text and streamId stay here and are read again only by composeData().
 */
package com.elvivik.socialcloud.sdk.social.feed

import com.elvivik.socialcloud.sdk.core.mention.AmityMentionType
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.google.gson.JsonObject

/**
 * Key under which composeData() stores the stream id; private to this file.
 */
private const val STREAM_DATA_KEY = "streamId"

class AmityLiveStreamPostCreator private constructor(
    targetType: String,
    targetId: String,
    override val text: String,
    private val streamId: String,
    metadata: JsonObject?,
    mentionees: List<AmityMentioneeTarget>?
) : AmityPostCreatorV4(targetType, targetId, metadata, mentionees) {

    /**
     * Always true for this type, and paired with the composeData() override below.
     */
    override fun isCustomDataType(): Boolean = true

    override val postDataType: AmityPost.DataType
        get() = AmityPost.DataType.LIVE_STREAM

    /**
     * Builds a fresh object on each call with two string properties; for example, text "Hi" and
     * streamId "s1" give {"text":"Hi","streamId":"s1"}.
     */
    override fun composeData(): JsonObject {
        return JsonObject().apply {
            addProperty("text", text)
            addProperty(STREAM_DATA_KEY, streamId)
        }
    }

    class Builder {

        private var targetType: String = ""
        private var targetId: String = ""
        private var text: String = ""
        /**
         * Keeps its initial value if streamId() is never called, because build() does not check
         * it.
         */
        private var streamId: String = ""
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

        fun streamId(streamId: String): Builder {
            this.streamId = streamId
            return this
        }

        fun metadata(metadata: JsonObject): Builder {
            this.metadata = metadata
            return this
        }

        /**
         * Replaces any earlier mentions with a single USER target that holds all the given ids.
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

        /**
         * Reads the builder's current fields, so later setter calls affect only later builds.
         */
        fun build(): AmityLiveStreamPostCreator {
            return AmityLiveStreamPostCreator(
                this.targetType,
                this.targetId,
                this.text,
                this.streamId,
                this.metadata,
                this.mentionees
            )
        }
    }
}
