/*
 * Builds a file message for AmityMessageCreator. The builder collects the channel, an optional
 * parent, metadata, tags, mentions, the uri and an optional caption. build passes the uri to the
 * base class and keeps the caption for getData. getDataType marks the message as FILE.
 */
package com.elvivik.socialcloud.sdk.chat.message

import android.net.Uri
import com.elvivik.socialcloud.sdk.core.mention.AmityMentionType
import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.google.gson.JsonObject

/**
 * A file message: the file at the uri is uploaded first, then the message is sent with it.
 */
class AmityFileMessageCreator internal constructor(
    channelId: String,
    parentId: String?,
    metadata: JsonObject?,
    tags: AmityTags,
    mentionees: List<AmityMentioneeTarget>,
    fileUri: Uri,
    private val caption: String?,
) : AmityMessageCreator(channelId, parentId, metadata, tags, mentionees, fileUri) {

    /**
     * Adds the caption only when one is set. Without a caption the object is empty rather than
     * holding a null property. For example, caption "report" gives {"caption":"report"}.
     */
    override fun getData(): JsonObject {
        return JsonObject().apply { caption?.let { addProperty("caption", it) } }
    }

    override fun getDataType(): AmityMessage.DataType = AmityMessage.DataType.FILE

    /**
     * The constructor is internal, as are the channel, parent and uri setters, so the app sets
     * only the caption, metadata, tags and mentions.
     */
    class Builder internal constructor() {
        private var channelId: String = ""
        private var parentId: String? = null
        private var metadata: JsonObject? = null
        private var tags: AmityTags = AmityTags()
        private var mentionees: List<AmityMentioneeTarget> = emptyList()
        /**
         * Null until uri is called, and build rejects it then.
         */
        private var uri: Uri? = null
        /**
         * Null means getData leaves the caption out.
         */
        private var caption: String? = null

        internal fun channelId(channelId: String) = apply { this.channelId = channelId }

        internal fun parentId(parentId: String?) = apply { this.parentId = parentId }

        internal fun uri(uri: Uri) = apply { this.uri = uri }

        /**
         * The caption is stored without any check, so an empty caption is still sent as a
         * property.
         */
        fun caption(caption: String) = apply { this.caption = caption }

        fun metadata(metadata: JsonObject) = apply { this.metadata = metadata }

        fun tags(tags: AmityTags) = apply { this.tags = tags }

        /**
         * Each call replaces earlier mentions with one user target holding all the ids.
         */
        fun mentionUsers(userIds: List<String>) = apply {
            mentionees = listOf(AmityMentioneeTarget(AmityMentionType.USER.apiKey, userIds))
        }

        /**
         * requireNotNull throws IllegalArgumentException with "uri is required" when no uri was
         * set. The channel id is not checked and may be empty.
         */
        fun build(): AmityFileMessageCreator = AmityFileMessageCreator(channelId, parentId, metadata, tags, mentionees, requireNotNull(uri) { "uri is required" }, caption)
    }
}
