package com.elvivik.socialcloud.sdk.chat.data.subchannel.paging

import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.syvavia.ekosdk.internal.keycreator.toSqlArray

/**
 * The sub-channels of a channel, without its default one (whose id is the channel's) when asked,
 * deleted or not.
 */
internal class SubChannelKeyCreator(
    private val channelId: String,
    private val excludeMainSubChannel: Boolean,
    private val isDeleted: Boolean,
) : DynamicQueryStreamKeyCreator {

    override fun toMap(): Map<String, Any> =
        mapOf("channelId" to channelId, "excludeMainSubChannel" to excludeMainSubChannel, "isDeleted" to isDeleted)

    override fun getFilterQuery(): String = listOfNotNull(
        "sub_channel.channelId in (${listOf(channelId).toSqlArray()})",
        "sub_channel.subChannelId not in (${listOf(channelId).toSqlArray()})".takeIf { excludeMainSubChannel },
        "sub_channel.isDeleted = ${if (isDeleted) 1 else 0}",
    ).joinToString(" and ")
}
