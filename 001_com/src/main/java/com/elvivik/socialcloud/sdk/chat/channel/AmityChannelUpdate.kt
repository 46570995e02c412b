/*
 * Collects optional channel edits in a Builder, freezes them into a ChannelUpdateOption on build,
 * and sends them through UpdateChannelUseCase only when update() is called. Fields the caller
 * never sets stay null in the option.
 */
package com.elvivik.socialcloud.sdk.chat.channel

import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.elvivik.socialcloud.sdk.core.file.AmityImage
import com.syvavia.ekosdk.internal.repository.channel.ChannelUpdateOption
import com.syvavia.ekosdk.internal.usecase.channel.UpdateChannelUseCase
import com.google.gson.JsonObject

import io.reactivex.rxjava3.core.Single

class AmityChannelUpdate internal constructor(
    private var channelId: String,
    private var option: ChannelUpdateOption
) {

    /**
     * Builds a new UpdateChannelUseCase on each call and passes it the channel id and option fixed
     * at build time.
     */
    fun update(): Single<AmityChannel> = UpdateChannelUseCase().execute(channelId, option)

    class Builder(private val channelId: String) {

        private var displayName: String? = null
        private var avatarFileId: String? = null
        private var metadata: JsonObject? = null
        private var tags: AmityTags? = null

        fun displayName(displayName: String): Builder = apply { this.displayName = displayName }

        // Only the image's file id is kept, not the image itself.
        fun avatar(avatar: AmityImage): Builder = apply { this.avatarFileId = avatar.getFileId() }

        fun metadata(metadata: JsonObject): Builder = apply { this.metadata = metadata }

        fun tags(tags: AmityTags): Builder = apply { this.tags = tags }

        // Setters may be called in any order or more than once; the last value set for each field
        // is the one used here.
        fun build(): AmityChannelUpdate {

            return AmityChannelUpdate(
                channelId = channelId,
                option = ChannelUpdateOption(
                    displayName = displayName,
                    avatarFileId = avatarFileId,
                    metadata = metadata,
                    tags = tags
                )
            )
        }
    }
}
