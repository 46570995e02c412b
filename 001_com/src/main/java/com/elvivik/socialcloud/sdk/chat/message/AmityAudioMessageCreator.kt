/*
 * Builds an audio message for AmityMessageCreator. The builder gathers the channel, an optional
 * parent, metadata, tags, mentions and the file uri, and build hands them to the constructor. The
 * uri goes to the base class, getData adds no content of its own, and getDataType marks the
 * message as AUDIO.
 */
package com.elvivik.socialcloud.sdk.chat.message

import android.net.Uri
import com.elvivik.socialcloud.sdk.core.mention.AmityMentionType
import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.google.gson.JsonObject

/**
 * An audio message: the file at the uri is uploaded first, then the message is sent with it.
 */
class AmityAudioMessageCreator internal constructor(
    channelId: String,
    parentId: String?,
    metadata: JsonObject?,
    tags: AmityTags,
    mentionees: List<AmityMentioneeTarget>,
    fileUri: Uri,
) : AmityMessageCreator(channelId, parentId, metadata, tags, mentionees, fileUri) {

    /**
     * Returns an empty object, because the audio arrives only through the uri given to the base
     * class, with no caption or text.
     */
    override fun getData(): JsonObject {
        return JsonObject()
    }

    override fun getDataType(): AmityMessage.DataType = AmityMessage.DataType.AUDIO

    /**
     * The constructor is internal, so only SDK code makes builders. The channel, parent and uri
     * setters are internal too, which leaves the app only metadata, tags and mentions.
     */
    class Builder internal constructor() {
        /**
         * Stays empty unless channelId is called; build does not check it.
         */
        private var channelId: String = ""
        private var parentId: String? = null
        private var metadata: JsonObject? = null
        private var tags: AmityTags = AmityTags()
        private var mentionees: List<AmityMentioneeTarget> = emptyList()
        /**
         * Null until uri is called, and build fails without it.
         */
        private var uri: Uri? = null

        internal fun channelId(channelId: String) = apply { this.channelId = channelId }

        internal fun parentId(parentId: String?) = apply { this.parentId = parentId }

        internal fun uri(uri: Uri) = apply { this.uri = uri }

        fun metadata(metadata: JsonObject) = apply { this.metadata = metadata }

        fun tags(tags: AmityTags) = apply { this.tags = tags }

        fun mentionUsers(userIds: List<String>) = apply {
            // Each call replaces any earlier mentions with a single user target holding all the
            // ids. An empty list still makes a target.
            mentionees = listOf(AmityMentioneeTarget(AmityMentionType.USER.apiKey, userIds))
        }

        /**
         * requireNotNull throws IllegalArgumentException with "uri is required" when uri was never
         * set.
         */
        fun build(): AmityAudioMessageCreator = AmityAudioMessageCreator(channelId, parentId, metadata, tags, mentionees, requireNotNull(uri) { "uri is required" })
    }
}
