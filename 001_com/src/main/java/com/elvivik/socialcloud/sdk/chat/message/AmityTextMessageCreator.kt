/*
 * Builds a text message for AmityMessageCreator. The builder collects the channel, an optional
 * parent, metadata, tags, mentions and the text, and build passes them on unchecked. getData
 * checks the text and wraps it in a JSON object, and getDataType marks the message as TEXT.
 */
package com.elvivik.socialcloud.sdk.chat.message

import com.elvivik.socialcloud.sdk.core.mention.AmityMentionType
import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.util.EkoPreconditions

/**
 * A text message; the text must not be blank.
 */
class AmityTextMessageCreator internal constructor(
    channelId: String,
    parentId: String?,
    metadata: JsonObject?,
    tags: AmityTags,
    mentionees: List<AmityMentioneeTarget>,
    private val text: String,
) : AmityMessageCreator(channelId, parentId, metadata, tags, mentionees) {

    override fun getData(): JsonObject {
        // The text is checked here rather than in the builder. build therefore accepts the default
        // empty text, and only a call to getData checks it.
        EkoPreconditions.checkValidParameter(text, "text")
        // For example, text "hello" gives {"text":"hello"}.
        return JsonObject().apply { addProperty("text", text) }
    }

    override fun getDataType(): AmityMessage.DataType = AmityMessage.DataType.TEXT

    /**
     * The constructor is internal, and so are the channel, parent and text setters; the app adds
     * only metadata, tags and mentions.
     */
    class Builder internal constructor() {
        private var channelId: String = ""
        private var parentId: String? = null
        private var metadata: JsonObject? = null
        private var tags: AmityTags = AmityTags()
        private var mentionees: List<AmityMentioneeTarget> = emptyList()
        /**
         * Empty until text is called.
         */
        private var text: String = ""

        internal fun channelId(channelId: String) = apply { this.channelId = channelId }

        internal fun parentId(parentId: String?) = apply { this.parentId = parentId }

        internal fun text(text: String) = apply { this.text = text }

        fun metadata(metadata: JsonObject) = apply { this.metadata = metadata }

        fun tags(tags: AmityTags) = apply { this.tags = tags }

        /**
         * Each call replaces earlier mentions with one user target holding all the ids.
         */
        fun mentionUsers(userIds: List<String>) = apply {
            mentionees = listOf(AmityMentioneeTarget(AmityMentionType.USER.apiKey, userIds))
        }

        /**
         * Runs no checks, so a missing channel id or text shows up only later.
         */
        fun build(): AmityTextMessageCreator = AmityTextMessageCreator(channelId, parentId, metadata, tags, mentionees, text)
    }
}
