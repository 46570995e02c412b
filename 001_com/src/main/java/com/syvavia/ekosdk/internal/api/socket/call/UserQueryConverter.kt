/*
 * Parses a socket response into a user list DTO, runs it through the user list mapper, then
 * returns that same DTO to the caller.
 */
package com.syvavia.ekosdk.internal.api.socket.call

import com.elvivik.socialcloud.sdk.socket.model.SocketResponse
import com.syvavia.ekosdk.internal.api.dto.EkoUserListDto
import com.syvavia.ekosdk.internal.api.mapper.EkoUserListMapper

class UserQueryConverter : ResponseConverter<EkoUserListDto> {
    override fun convert(response: SocketResponse): EkoUserListDto {
        val dto = response.getData(EkoUserListDto::class.java)
        EkoUserListMapper.MAPPER.map(dto)
        return dto
    }

}
