/*
 * Creates a CONVERSATION channel creator for a caller-supplied list of member ids, with optional
 * display name, avatar, metadata and tags set through chainable setters. build reads the fields at
 * the moment it is called, so calling it again after more setter calls yields a creator carrying
 * the newer values.
 */
package com.elvivik.socialcloud.sdk.chat.channel

import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.elvivik.socialcloud.sdk.core.file.AmityImage
import com.google.gson.JsonObject

class AmityConversationChannelWithUserIds {
    /**
     * The list goes to ChannelCreateOption exactly as given, with no check here for an empty list
     * or repeated ids.
     */
    class Builder(private val userIds: List<String>) {

        private var displayName: String? = null
        private var avatarFileId: String? = null
        private var metadata: JsonObject? = null
        private var tags: AmityTags? = null
        private var isDistinct = true

        fun displayName(displayName: String): Builder = apply {
            this.displayName = displayName
        }

        fun avatar(avatar: AmityImage): Builder = apply {
            // Only the image's fileId is stored, so avatar needs an AmityImage that already has
            // one.
            this.avatarFileId = avatar.getFileId()
        }

        fun metadata(metadata: JsonObject): Builder = apply {
            this.metadata = metadata
        }

        fun tags(tags: AmityTags): Builder = apply {
            this.tags = tags
        }

        private fun isDistinct(isDistinct: Boolean): Builder = apply {
            this.isDistinct = isDistinct
        }

        fun build(): AmityChannelCreator {
            // Fields left unset reach ChannelCreateOption as null; userIds is never null because
            // the constructor requires it.
            val channelCreatorBuilder = ChannelCreateOption(
                displayName = displayName,
                avatarFileId = avatarFileId,
                metadata = metadata,
                tags = tags,
                userIds = userIds
            )
            return AmityChannelCreator(AmityChannelCreator.CreationType.CONVERSATION, channelCreatorBuilder)
        }
    }

}
