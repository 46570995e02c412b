package com.elvivik.socialcloud.sdk.core

import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel

/**
 * The marker-based unread pipeline follows read positions in community channels and conversations
 * only; live and broadcast channels are too large to track per user.
 */
object MarkerSyncEngine {

    fun isMarkerSyncSupport(channelType: String?): Boolean =
        channelType == AmityChannel.Type.COMMUNITY.apiKey || channelType == AmityChannel.Type.CONVERSATION.apiKey
}
