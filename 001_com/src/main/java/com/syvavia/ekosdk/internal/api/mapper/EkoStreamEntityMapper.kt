/*
 * Converts a stream payload into its stored entity and, when a copy is already stored, chooses
 * which of the two to keep. map, on the single MAPPER object, copies each field it reads
 * unchanged, while update comes from the interface itself, so any implementation gets the same
 * newer-copy rule.
 */
package com.syvavia.ekosdk.internal.api.mapper

import com.elvivik.socialcloud.sdk.dto.video.EkoStreamDto
import com.syvavia.ekosdk.internal.entity.EkoStreamEntity

interface EkoStreamEntityMapper : EkoObjectMapper<EkoStreamDto, EkoStreamEntity> {

    /** Keeps the stored copy only when it is strictly newer: a stream event or answer may land late. */
    override fun update(objectOnDisk: EkoStreamEntity, objectToSave: EkoStreamEntity): EkoStreamEntity =
        if (objectOnDisk.isNewerThan(objectToSave)) objectOnDisk else objectToSave

    companion object {

        @JvmField
        val MAPPER: EkoStreamEntityMapper =
            object : EkoStreamEntityMapper {
                // No field is defaulted or checked here, so nulls in the payload reach the entity;
                // which copy is newer is decided only in update.
                override fun map(dto: EkoStreamDto): EkoStreamEntity = EkoStreamEntity().apply {
                    streamId = dto.streamId
                    title = dto.title
                    description = dto.description
                    metadata = dto.metadata
                    isDeleted = dto.isDeleted
                    thumbnailFileId = dto.thumbnailFileId
                    userId = dto.userId
                    watcherData = dto.watcherData
                    broadcasterData = dto.broadcasterData
                    recordings = dto.recordings
                    status = dto.status
                    isReconnecting = dto.isReconnecting
                    resolution = dto.resolution
                    createdAt = dto.createdAt
                    updatedAt = dto.updatedAt
                }
            }
    }
}
