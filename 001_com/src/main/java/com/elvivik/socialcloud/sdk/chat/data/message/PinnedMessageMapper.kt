/*
 * Reads a pinned message that a channel keeps as JSON into the app's pinned-message model. Gson
 * first parses it into PinnedMessageDto, and the fields are then copied across.
 */
package com.elvivik.socialcloud.sdk.chat.data.message

import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.model.chat.message.AmityPinnedMessage
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.api.dto.PinnedMessageDto
import com.syvavia.ekosdk.internal.data.converter.EkoGson

/**
 * A channel's pinned message, as stored with the channel, for the app.
 */
internal class PinnedMessageMapper {

    fun map(json: JsonObject): AmityPinnedMessage {
        // Parsing uses the shared EkoGson instance, so its type adapters apply to dates and other
        // fields.
        val dto = EkoGson.get().fromJson(json, PinnedMessageDto::class.java)
        // The data type is resolved once and used twice: for the model's dataType and to decide
        // how data is parsed.
        val dataType = AmityMessage.DataType.enumOf(dto.dataType)
        // A missing payload is parsed as an empty object, so the typed data can still be built.
        // rawData keeps the original null.
        val data = dto.data ?: JsonObject()
        return AmityPinnedMessage(
            messageId = dto.messageId,
            parentId = dto.parentId,
            channelId = dto.channelId,
            channelPublicId = dto.channelPublicId,
            messageFeedId = dto.messageFeedId,
            segment = dto.segment,
            dataType = dataType,
            data = AmityMessage.Data.from(dto.messageId, dataType, data, null, null),
            rawData = dto.data,
            creatorId = dto.creatorId,
            creatorPublicId = dto.creatorPublicId,
            isDeleted = dto.isDeleted,
            createdAt = dto.createdAt,
            updatedAt = dto.updatedAt,
            pinnedBy = dto.pinnedBy,
            pinnedAt = dto.pinnedAt,
        )
    }
}
