/*
 * Builds an AmityChannelCreator of type PRIVATE for a caller-chosen channelId, with optional
 * display name, avatar, metadata, tags and member ids collected through chainable setters. The
 * channelId is passed to the creator separately from the ChannelCreateOption that carries the
 * other fields.
 */
package com.elvivik.socialcloud.sdk.chat.channel

import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.elvivik.socialcloud.sdk.core.file.AmityImage
import com.google.gson.JsonObject

class AmityPrivateChannelWithChannelId {
    class Builder(private val channelId: String) {

        private var displayName: String? = null
        private var avatarFileId: String? = null
        private var metadata: JsonObject? = null
        private var tags: AmityTags? = null
        /**
         * Null until userIds is called, and passed to ChannelCreateOption as null in that case.
         */
        private var userIds: List<String>? = null

        fun displayName(displayName: String): Builder = apply {
            this.displayName = displayName
        }

        fun avatar(avatar: AmityImage): Builder = apply {
            // Only the image's fileId is kept, not the AmityImage.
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
            // Uses the three-argument constructor so that the constructor's channelId travels
            // beside the options.
            return AmityChannelCreator(AmityChannelCreator.CreationType.PRIVATE, channelId, channelCreatorBuilder)
        }
    }
}
