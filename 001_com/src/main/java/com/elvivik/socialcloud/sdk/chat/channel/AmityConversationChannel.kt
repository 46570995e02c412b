/*
 * Turns a single user id plus optional display name, avatar, metadata and tags into an
 * AmityChannelCreator of type CONVERSATION. Each setter returns the same Builder, so calls chain
 * in any order, and a later call for a field replaces the earlier value.
 */
package com.elvivik.socialcloud.sdk.chat.channel

import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.elvivik.socialcloud.sdk.core.file.AmityImage
import com.google.gson.JsonObject

class AmityConversationChannel {

    class Builder(private val userId: String) {

        private var displayName: String? = null
        private var avatarFileId: String? = null
        private var metadata: JsonObject? = null
        private var tags: AmityTags? = null

        fun displayName(displayName: String): Builder = apply {
            this.displayName = displayName
        }

        fun avatar(avatar: AmityImage): Builder = apply {
            // Only the image's fileId is kept; the AmityImage object itself is not held by the
            // builder.
            this.avatarFileId = avatar.getFileId()
        }

        fun metadata(metadata: JsonObject): Builder = apply {
            this.metadata = metadata
        }

        fun tags(tags: AmityTags): Builder = apply {
            this.tags = tags
        }

        fun build(): AmityChannelCreator {
            // Fields never set pass on as null, while userIds is always a one-element list holding
            // the constructor's userId.
            val channelCreatorBuilder = ChannelCreateOption(
                displayName = displayName,
                avatarFileId = avatarFileId,
                metadata = metadata,
                tags = tags,
                userIds = listOf(userId)
            )
            return AmityChannelCreator(AmityChannelCreator.CreationType.CONVERSATION, channelCreatorBuilder)
        }
    }

}
