package com.elvivik.socialcloud.sdk.core

import com.syvavia.ekosdk.internal.api.dto.EkoMessageDto
import com.syvavia.ekosdk.internal.api.dto.SubChannelDto

/**
 * A change to the newest message of a sub-channel, which a channel shows as its preview.
 */
sealed class MessagePreviewEvent {
    class MessageCreated(val messageDto: EkoMessageDto, val subChannelDto: SubChannelDto) : MessagePreviewEvent()
}
