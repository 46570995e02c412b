/*
 * Collects a new channel's options in a Builder, then hands them with the chosen type to
 * CreateChannelUseCase when create() is called. The Builder holds one ChannelCreateOption and
 * replaces it with a copy on each setter, so the last call of a setter wins. build() passes the
 * current option object, and later setter calls on the Builder assign new copies without touching
 * it.
 */
package com.elvivik.socialcloud.sdk.api.chat.channel.create

import com.elvivik.socialcloud.sdk.chat.domain.channel.CreateChannelUseCase
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.model.chat.channel.ChannelCreateOption
import com.elvivik.socialcloud.sdk.model.core.file.AmityImage
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Single

class AmityChannelCreator internal constructor(
    private val creationType: CreationType,
    private val option: ChannelCreateOption,
) {
    /**
     * Each type is sent as the apiKey of the channel type of the same name.
     */
    enum class CreationType(val apiKey: String) {
        /**
         * Each entry reuses the apiKey of AmityChannel.Type, so the two enums cannot disagree on
         * the key for a type.
         */
        COMMUNITY(AmityChannel.Type.COMMUNITY.apiKey),
        LIVE(AmityChannel.Type.LIVE.apiKey),
        BROADCAST(AmityChannel.Type.BROADCAST.apiKey),
        CONVERSATION(AmityChannel.Type.CONVERSATION.apiKey);
    }

    /**
     * Each call goes through a new use case with the same type and option.
     */
    fun create(): Single<AmityChannel> = CreateChannelUseCase().execute(creationType, option)

    /**
     * Setters left uncalled reach the server as absent fields.
     */
    class Builder internal constructor(private val creationType: CreationType) {
        private var option = ChannelCreateOption()

        fun displayName(displayName: String): Builder = apply { option = option.copy(displayName = displayName) }

        // Only the image's file id is kept in the option.
        fun avatar(avatar: AmityImage): Builder = apply { option = option.copy(avatarFileId = avatar.getFileId()) }

        fun metadata(metadata: JsonObject): Builder = apply { option = option.copy(metadata = metadata) }

        fun tags(tags: AmityTags): Builder = apply { option = option.copy(tags = tags) }

        /**
         * Members besides the creator; for a conversation, the other users in it.
         */
        fun userIds(userIds: List<String>): Builder = apply { option = option.copy(userIds = userIds) }

        fun isPublic(isPublic: Boolean): Builder = apply { option = option.copy(isPublic = isPublic) }

        // Calling build() again gives a creator with whatever option the Builder holds at that
        // moment.
        fun build(): AmityChannelCreator = AmityChannelCreator(creationType, option)
    }
}
