/*
 * Parses a stream list from a socket response and passes it to the stream list mapper before
 * returning it to the caller unchanged.
 */
package com.syvavia.ekosdk.internal.api.socket.call;

import com.elvivik.socialcloud.sdk.socket.model.SocketResponse;
import com.syvavia.ekosdk.internal.api.dto.EkoStreamListDto;
import com.syvavia.ekosdk.internal.api.mapper.EkoStreamListMapper;

public class StreamConverter implements ResponseConverter<EkoStreamListDto> {

    @Override
    public EkoStreamListDto convert(SocketResponse response) {
        EkoStreamListDto streamListDto = response.getData(EkoStreamListDto.class);
        EkoStreamListMapper.MAPPER.map(streamListDto);
        return streamListDto;
    }

}
