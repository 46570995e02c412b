/*
 * Builds an AmityChannelCreator of type LIVE for a caller-chosen channelId, with optional display
 * name, avatar, metadata, tags and member ids. Unlike the display-name variant, it passes the
 * channelId to the AmityChannelCreator constructor alongside the type and options.
 */
package com.elvivik.socialcloud.sdk.chat.channel

import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.elvivik.socialcloud.sdk.core.file.AmityImage
import com.google.gson.JsonObject

class AmityLiveChannelWithChannelId {
    class Builder(private val channelId: String) {

        private var displayName: String? = null
        private var avatarFileId: String? = null
        private var metadata: JsonObject? = null
        private var tags: AmityTags? = null
        /**
         * Stays null unless userIds is called, and null is then passed on to ChannelCreateOption
         * as is.
         */
        private var userIds: List<String>? = null

        fun displayName(displayName: String): Builder = apply {
            this.displayName = displayName
        }

        fun avatar(avatar: AmityImage): Builder = apply {
            // Only the image's fileId is copied into the builder.
            this.avatarFileId = avatar.getFileId()
        }

        fun metadata(metadata: JsonObject): Builder = apply {
            this.metadata = metadata
        }

        fun tags(tags: AmityTags): Builder = apply {
            this.tags = tags
        }

        fun userIds(userIds: List<String>): Builder = apply {
            this.userIds = userIds
        }

        fun build(): AmityChannelCreator {
            val channelCreatorBuilder = ChannelCreateOption(
                displayName = displayName,
                avatarFileId = avatarFileId,
                metadata = metadata,
                tags = tags,
                userIds = userIds
            )
            // The channelId from the constructor goes straight to the three-argument
            // AmityChannelCreator constructor, separate from ChannelCreateOption.
            return AmityChannelCreator(AmityChannelCreator.CreationType.LIVE, channelId, channelCreatorBuilder)
        }
    }
}
