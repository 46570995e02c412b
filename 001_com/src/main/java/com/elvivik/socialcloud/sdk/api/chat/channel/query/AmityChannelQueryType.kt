/*
 * Gives entry points to the channel query builders, one for each channel kind plus a
 * selected-types builder; the internal constructor keeps other modules from creating it.
 */
package com.elvivik.socialcloud.sdk.api.chat.channel.query

import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel

class AmityChannelQueryType internal constructor() {

    fun liveType() = AmityLiveChannelQuery.Builder()

    fun communityType() = AmityCommunityChannelQuery.Builder()

    fun broadcastType() = AmityBroadcastChannelQuery.Builder()

    fun conversationType() = AmityConversationChannelQuery.Builder()

    fun types(types: List<AmityChannel.Type>) =
        AmitySelectedTypesChannelQuery.Builder().types(types)

    /**
     * The same builder as types(), started with an empty list.
     */
    fun all() =
        AmitySelectedTypesChannelQuery.Builder().types(mutableListOf())

}
