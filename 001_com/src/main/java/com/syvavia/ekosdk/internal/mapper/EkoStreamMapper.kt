/*
 * Converts a stored stream entity into the public AmityStream model by copying each field across
 * unchanged. The public map method is the entry point and just applies the member extension
 * mapper.
 */
package com.syvavia.ekosdk.internal.mapper

import com.elvivik.socialcloud.sdk.model.video.stream.AmityStream
import com.syvavia.ekosdk.internal.entity.EkoStreamEntity

class EkoStreamMapper {
    /**
     * The only renamed field is status, which comes from streamStatus. No value is defaulted or
     * transformed here.
     */
    fun EkoStreamEntity.mapper(): AmityStream {
        return AmityStream(
                streamId = streamId,
                status = getStreamStatus(),
                title = title,
                description = description,
                resolution = resolution,
                thumbnailImage = getThumbnailImage(),
                watcherData = watcherData,
                broadcasterData = broadcasterData,
                recordings = recordings,
                user = getUser(),
                metadata = metadata,
                isDeleted = isDeleted,
                createdAt = createdAt,
                updatedAt = updatedAt,
        )
    }

    fun map(entity: EkoStreamEntity): AmityStream {
        return entity.mapper()
    }
}
