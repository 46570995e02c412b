/*
 * Exposes one shared mapper that saves a stream list response to local storage and returns
 * nothing.
 */
package com.syvavia.ekosdk.internal.api.mapper

import com.syvavia.ekosdk.internal.api.dto.EkoStreamListDto

interface EkoStreamListMapper : EkoObjectMapper<EkoStreamListDto, Unit> {

    companion object {

        val MAPPER: EkoStreamListMapper =
            object : EkoStreamListMapper {
                override fun map(dto: EkoStreamListDto) {
                    // Uses the same write order as the stream query mapper: files, then users,
                    // then streams.
                    EkoFileListPersister.persist(dto.files)
                    EkoUserListPersister.persist(dto.users)
                    EkoStreamListPersister.persist(dto.streams)
                }
            }
    }
}
