/*
 * Produces a LIVE channel creator whose display name is required up front, while avatar, metadata,
 * tags and member ids are optional chainable setters. No channel id is taken, so the two-argument
 * AmityChannelCreator constructor is used.
 */
package com.elvivik.socialcloud.sdk.chat.channel

import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.elvivik.socialcloud.sdk.core.file.AmityImage
import com.google.gson.JsonObject

class AmityLiveChannelWithDisplayName {

    /**
     * displayName is fixed at construction and has no setter, so it is never null in the built
     * options.
     */
    class Builder(private val displayName: String) {

        private var avatarFileId: String? = null
        private var metadata: JsonObject? = null
        private var tags: AmityTags? = null
        /**
         * Null unless userIds is called; the null then reaches ChannelCreateOption.
         */
        private var userIds: List<String>? = null

        fun metadata(metadata: JsonObject): Builder = apply {
            this.metadata = metadata
        }

        fun avatar(avatar: AmityImage): Builder = apply {
            this.avatarFileId = avatar.getFileId()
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
            // Only the type and options are passed; no channel id is supplied here.
            return AmityChannelCreator(AmityChannelCreator.CreationType.LIVE, channelCreatorBuilder)
        }
    }

}
