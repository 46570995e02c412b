/*
 * Turns a stored file entity into the public raw file model, keeping id, url, type and attributes
 * but not its timestamps.
 */
package com.elvivik.socialcloud.sdk.core.data.file

import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.model.core.file.AmityRawFile
import com.syvavia.ekosdk.internal.EkoFileEntity

class RawFileModelMapper : ModelMapper<EkoFileEntity, AmityRawFile>() {
    override fun map(entity: EkoFileEntity): AmityRawFile =
        AmityRawFile(entity.fileId, entity.fileUrl, entity.type, entity.attributes)
}
