/*
 * Copies server file records into database entities, one per record, in list order.
 */
package com.elvivik.socialcloud.sdk.core.data.file

import com.elvivik.socialcloud.sdk.common.EntityMapper
import com.syvavia.ekosdk.internal.EkoFileEntity
import com.syvavia.ekosdk.internal.api.dto.EkoFileDto

class FileEntityMapper : EntityMapper<EkoFileDto, EkoFileEntity>() {

    /**
     * An empty list gives an empty list; every field is copied as given, with no checks.
     */
    override fun map(list: List<EkoFileDto>): List<EkoFileEntity> {
        return list.map { dto ->
            EkoFileEntity().apply {
                fileId = dto.fileId
                fileUrl = dto.fileUrl
                type = dto.type
                attributes = dto.attributes
                createdAt = dto.createdAt
                updatedAt = dto.updatedAt
            }
        }
    }
}
