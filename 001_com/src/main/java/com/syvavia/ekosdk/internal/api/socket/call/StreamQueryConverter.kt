/*
 * Turns a socket response into a stream query DTO. The payload is read as EkoStreamQueryDto, and
 * cached streams are soft-deleted through the stream DAO when the page is a first page. The DTO is
 * then passed to EkoStreamQueryMapper and returned as it is.
 */
package com.syvavia.ekosdk.internal.api.socket.call

import com.elvivik.socialcloud.sdk.socket.model.SocketResponse
import com.syvavia.ekosdk.internal.api.dto.EkoStreamQueryDto
import com.syvavia.ekosdk.internal.api.mapper.EkoStreamQueryMapper
import com.syvavia.ekosdk.internal.data.UserDatabase

class StreamQueryConverter : ResponseConverter<EkoStreamQueryDto> {
    override fun convert(response: SocketResponse): EkoStreamQueryDto {
        val ekoStream = response.getData(EkoStreamQueryDto::class.java)

        softDeleteIfNeeded(ekoStream)

        // The mapper's return value is ignored; the caller gets the DTO read from the response.
        EkoStreamQueryMapper.MAPPER.map(ekoStream)
        return ekoStream
    }

    // A fresh first page invalidates all locally cached streams
    private fun softDeleteIfNeeded(dto: EkoStreamQueryDto) {
        // A null previous token means a first page; later pages leave earlier rows untouched.
        val isFirstPage = dto.token.previous == null
        if (isFirstPage) {
            UserDatabase.get()
                .streamDao()
                .softDelete()
        }
    }
}
