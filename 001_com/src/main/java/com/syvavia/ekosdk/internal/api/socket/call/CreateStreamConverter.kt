/*
 * Turns a socket response into a stream list DTO, saves its files, users and streams locally, then
 * hands the same DTO back to the caller.
 */
package com.syvavia.ekosdk.internal.api.socket.call

import com.elvivik.socialcloud.sdk.socket.model.SocketResponse
import com.syvavia.ekosdk.internal.api.dto.EkoStreamListDto
import com.syvavia.ekosdk.internal.api.mapper.EkoStreamListMapper

@Deprecated("")
class CreateStreamConverter : ResponseConverter<EkoStreamListDto> {

    override fun convert(response: SocketResponse): EkoStreamListDto {
        val dto = response.getData(EkoStreamListDto::class.java)
        EkoStreamListMapper.MAPPER.map(dto)
        return dto
    }
}
