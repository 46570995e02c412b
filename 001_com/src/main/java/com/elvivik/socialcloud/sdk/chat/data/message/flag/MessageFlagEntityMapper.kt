/*
 * Turns each message of a server answer into a flag record holding its id and isFlaggedByMe, one
 * record per message, in the same order.
 */
package com.elvivik.socialcloud.sdk.chat.data.message.flag

import com.elvivik.socialcloud.sdk.common.EntityMapper
import com.syvavia.ekosdk.internal.api.dto.EkoMessageDto
import com.syvavia.ekosdk.internal.entity.MessageFlagEntity

internal class MessageFlagEntityMapper : EntityMapper<EkoMessageDto, MessageFlagEntity>() {
    override fun map(list: List<EkoMessageDto>): List<MessageFlagEntity> = list.map { MessageFlagEntity(it.messageId, it.isFlaggedByMe) }
}
