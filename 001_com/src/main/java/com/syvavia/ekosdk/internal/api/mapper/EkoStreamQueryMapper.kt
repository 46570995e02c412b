/*
 * Exposes one shared mapper that saves the files, users and streams inside a stream query
 * response. The paging token is left untouched.
 */
package com.syvavia.ekosdk.internal.api.mapper

import com.syvavia.ekosdk.internal.api.dto.EkoStreamQueryDto
import kotlin.jvm.JvmField

interface EkoStreamQueryMapper : EkoObjectMapper<EkoStreamQueryDto, Unit> {

    companion object {

        /**
         * Exposed to Java as a plain static field.
         */
        @JvmField
        val MAPPER: EkoStreamQueryMapper =
            object : EkoStreamQueryMapper {
                override fun map(dto: EkoStreamQueryDto) {
                    EkoFileListPersister.persist(dto.result.files)
                    EkoUserListPersister.persist(dto.result.users)
                    EkoStreamListPersister.persist(dto.result.streams)
                }
            }
    }

}
