/*
 * Entry point that hands out a separate creator object for each channel type. Every call
 * constructs a new instance, so two calls never return the same creator. The standard and private
 * variants are internal and deprecated, and their replacements point to other types.
 */
package com.elvivik.socialcloud.sdk.chat.channel

class AmityChannelCreatorTypeSelection {

    /**
     * Creates an [AmityCommunityChannelCreator] instance.
     * @return An [AmityCommunityChannelCreator] instance.
     */
    fun communityType(): AmityCommunityChannelCreator {
        // A fresh community creator is built on each call.
        return AmityCommunityChannelCreator()
    }

    /**
     * Creates an [AmityStandardChannelCreator] instance.
     * @return An [AmityStandardChannelCreator] instance.
     */
    @Deprecated("This method is deprecated", ReplaceWith("AmityChannelCreatorTypeSelection().communityType()", "com.elvivik.socialcloud.sdk.chat.channel.AmityChannelCreatorTypeSelection"))
    internal fun standardType(): AmityStandardChannelCreator {
        // Although internal, this is marked deprecated with communityType() as its replacement, so
        // in-module callers are steered to the community creator.
        return AmityStandardChannelCreator()
    }

    /**
     * Creates an [AmityLiveChannelCreator] instance.
     * @return An [AmityLiveChannelCreator] instance.
     */
    fun liveType(): AmityLiveChannelCreator {
        return AmityLiveChannelCreator()
    }

    /**
     * Creates an [AmityPrivateChannelCreator] instance.
     * @return An [AmityPrivateChannelCreator] instance.
     */
    @Deprecated("This method is deprecated", ReplaceWith("AmityChannelCreatorTypeSelection().liveType()", "com.elvivik.socialcloud.sdk.chat.channel.AmityChannelCreatorTypeSelection"))
    internal fun privateType(): AmityPrivateChannelCreator {
        // The replacement named in the deprecation is liveType(), so private-type callers are
        // pointed to the live creator.
        return AmityPrivateChannelCreator()
    }

    /**
     * Creates an [AmityConversationChannelCreator] instance.
     * @return An [AmityConversationChannelCreator] instance.
     */
    fun conversationType(): AmityConversationChannelCreator {
        return AmityConversationChannelCreator()
    }
}
