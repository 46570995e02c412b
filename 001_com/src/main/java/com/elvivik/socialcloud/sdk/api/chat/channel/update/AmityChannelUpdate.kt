/*
 * Describes an update to a single channel. The builder records only the fields a caller sets and
 * leaves the rest null. build packs those fields, together with the channel id, into a
 * ChannelUpdateOption. apply then hands the id and option to a new UpdateChannelUseCase and
 * returns the Single from its execute call.
 */
package com.elvivik.socialcloud.sdk.api.chat.channel.update

import com.elvivik.socialcloud.sdk.chat.domain.channel.UpdateChannelUseCase
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelNotificationMode
import com.elvivik.socialcloud.sdk.model.chat.channel.ChannelUpdateOption
import com.elvivik.socialcloud.sdk.model.core.file.AmityImage
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Single

class AmityChannelUpdate(
        private var channelId: String,
        private var option: ChannelUpdateOption
) {
    /**
     * Each call creates a fresh use case and passes it the same id and option, so calling apply
     * twice yields two separate Singles.
     */
    fun apply(): Single<AmityChannel> {
        return UpdateChannelUseCase().execute(channelId, option)
    }

    class Builder(private val channelId: String) {
        private var displayName: String? = null
        private var avatarFileId: String? = null
        private var metadata: JsonObject? = null
        private var tags: AmityTags? = null
        private var notificationMode: AmityChannelNotificationMode? = null

        fun displayName(displayName: String): Builder {
            this.displayName = displayName
            return this
        }

        fun avatar(avatar: AmityImage): Builder {
            // Only the image's file id is kept; the AmityImage object itself is not stored.
            this.avatarFileId = avatar.getFileId()
            return this
        }

        fun metadata(metadata: JsonObject): Builder {
            this.metadata = metadata
            return this
        }

        fun tags(tags: AmityTags): Builder {
            this.tags = tags
            return this
        }

        fun notificationMode(mode: AmityChannelNotificationMode): Builder {
            this.notificationMode = mode
            return this
        }

        /**
         * The arguments are passed by position. Because displayName and avatarFileId are both
         * String?, swapping them would still compile.
         */
        fun build() = AmityChannelUpdate(
                channelId, ChannelUpdateOption(
                displayName, avatarFileId, metadata, tags, notificationMode
        )
        )
    }
}
