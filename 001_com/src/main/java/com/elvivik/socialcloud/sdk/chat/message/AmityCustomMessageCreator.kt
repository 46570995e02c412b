/*
 * Builds a custom message whose content is the app's JSON object, typed CUSTOM. Unlike the file
 * kinds, it passes no uri to the base class. The builder collects the values, and data starts as
 * an empty object, so build never fails on a missing field.
 */
package com.elvivik.socialcloud.sdk.chat.message

import com.elvivik.socialcloud.sdk.core.mention.AmityMentionType
import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.google.gson.JsonObject

/**
 * A message with the app's own JSON content.
 */
class AmityCustomMessageCreator internal constructor(
    channelId: String,
    parentId: String?,
    metadata: JsonObject?,
    tags: AmityTags,
    mentionees: List<AmityMentioneeTarget>,
    private val data: JsonObject,
) : AmityMessageCreator(channelId, parentId, metadata, tags, mentionees) {

    /**
     * Returns the same object the builder held, not a copy, so later changes to that object show
     * here.
     */
    override fun getData(): JsonObject {
        return data
    }

    override fun getDataType(): AmityMessage.DataType = AmityMessage.DataType.CUSTOM

    /**
     * The constructor is internal, and so are the channel, parent and data setters, so only SDK
     * code decides where the message goes and what it holds.
     */
    class Builder internal constructor() {
        private var channelId: String = ""
        private var parentId: String? = null
        private var metadata: JsonObject? = null
        private var tags: AmityTags = AmityTags()
        private var mentionees: List<AmityMentioneeTarget> = emptyList()
        /**
         * An empty object unless data is called.
         */
        private var data: JsonObject = JsonObject()

        internal fun channelId(channelId: String) = apply { this.channelId = channelId }

        internal fun parentId(parentId: String?) = apply { this.parentId = parentId }

        internal fun data(data: JsonObject) = apply { this.data = data }

        fun metadata(metadata: JsonObject) = apply { this.metadata = metadata }

        fun tags(tags: AmityTags) = apply { this.tags = tags }

        /**
         * Each call replaces earlier mentions with one user target for all the given ids.
         */
        fun mentionUsers(userIds: List<String>) = apply {
            mentionees = listOf(AmityMentioneeTarget(AmityMentionType.USER.apiKey, userIds))
        }

        /**
         * Runs no checks: a channel id never set stays empty, and data stays whatever object was
         * set.
         */
        fun build(): AmityCustomMessageCreator = AmityCustomMessageCreator(channelId, parentId, metadata, tags, mentionees, data)
    }
}
