/*
 * Builds a request that creates a chat channel and hands back the created AmityChannel as an
 * io.reactivex Single. The constructors store the creation type, an optional channel id and the
 * options. create() then picks a use case. Conversation channels go to
 * CreateConversationWithUserIdsUseCase. Every other type goes to CreateChannelWithChannelIdUseCase
 * when a non-empty id was given, and to CreateChannelUseCase otherwise.
 */
package com.elvivik.socialcloud.sdk.chat.channel

import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.elvivik.socialcloud.sdk.core.error.AmityException
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.channel.CreateChannelUseCase
import com.syvavia.ekosdk.internal.usecase.channel.CreateChannelWithChannelIdUseCase
import com.syvavia.ekosdk.internal.usecase.channel.CreateConversationWithUserIdsUseCase

import io.reactivex.Single

class AmityChannelCreator {
    /**
     * Each constant reuses the apiKey of the AmityChannel.Type of the same name, so a creation
     * type and its channel type share one wire value.
     */
    enum class CreationType(val apiKey: String) {
        COMMUNITY(AmityChannel.Type.COMMUNITY.apiKey),
        STANDARD(AmityChannel.Type.STANDARD.apiKey),
        LIVE(AmityChannel.Type.LIVE.apiKey),
        PRIVATE(AmityChannel.Type.PRIVATE.apiKey),
        CONVERSATION(AmityChannel.Type.CONVERSATION.apiKey);

        companion object {
            /**
             * Matching is on apiKey, not on the constant name, and any unmatched string falls back
             * to COMMUNITY instead of failing.
             */
            fun fromJson(jsonValue: String): CreationType {
                return values().firstOrNull { it.apiKey == jsonValue } ?: COMMUNITY
            }
        }
    }

    /**
     * Both constructors set this to a non-null value, yet create() still checks it and reports
     * null through the Single rather than throwing.
     */
    private var channelType: CreationType?
    private var option: ChannelCreateOption = ChannelCreateOption()
    /**
     * Read only for the non-conversation types; null and an empty string both lead to the use case
     * that takes no id.
     */
    private var channelId: String? = null

    constructor(channelType: CreationType, option: ChannelCreateOption) {
        this.channelType = channelType
        this.option = option
    }

    constructor(channelType: CreationType, channelId: String?, option: ChannelCreateOption) {
        this.channelType = channelType
        this.channelId = channelId
        this.option = option
    }

    /**
     * Bad input comes back as Single.error with AmityError.INVALID_PARAMETER, so callers see it on
     * subscription instead of as a thrown exception.
     */
    fun create() : Single<AmityChannel> {
        return if (channelType != null) {
            when (channelType) {
                CreationType.LIVE -> createChannelByType(channelId, CreationType.LIVE, option)
                CreationType.PRIVATE -> createChannelByType(channelId, CreationType.PRIVATE, option)
                CreationType.COMMUNITY -> createChannelByType(channelId, CreationType.COMMUNITY, option)
                CreationType.STANDARD -> createChannelByType(channelId, CreationType.STANDARD, option)
                // Conversation channels ignore channelId, and only the options reach the
                // conversation use case.
                CreationType.CONVERSATION -> createChannelConversation(option)
                else -> {
                    Single.error(AmityException.create("this channel type is not supported", null, AmityError.INVALID_PARAMETER))
                }
            }
        } else {
            Single.error(AmityException.create("channel type must not be null", null, AmityError.INVALID_PARAMETER))
        }
    }

    private fun createChannelByType(channelId: String?, channelType: CreationType, option: ChannelCreateOption): Single<AmityChannel> {
        // isNullOrEmpty treats null and "" alike, so channelId = "" with LIVE goes to
        // CreateChannelUseCase and never reaches the id-based use case.
        return if (channelId.isNullOrEmpty()) {
            createChannel(channelType, option)
        } else {
            createChannel(channelId, channelType, option)
        }
    }

    private fun createChannelConversation(option: ChannelCreateOption): Single<AmityChannel> {
        return CreateConversationWithUserIdsUseCase().execute(option).toV2()
    }

    /**
     * Reached only with a non-empty id; toV2 turns the use case result into the io.reactivex
     * Single that this class returns.
     */
    private fun createChannel(channelId: String, creationType: CreationType, option: ChannelCreateOption): Single<AmityChannel> {
        return CreateChannelWithChannelIdUseCase().execute(channelId, creationType, option).toV2()
    }

    private fun createChannel(creationType: CreationType, option: ChannelCreateOption): Single<AmityChannel> {
        return CreateChannelUseCase().execute(creationType, option).toV2()
    }
}
