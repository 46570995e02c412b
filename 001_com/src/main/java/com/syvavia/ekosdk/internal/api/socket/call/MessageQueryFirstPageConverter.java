/*
 * Parses the first page of a channel's message query and replaces that channel's cached messages
 * with the parsed page. The channel id given to the constructor chooses which channel's rows are
 * removed.
 */
package com.syvavia.ekosdk.internal.api.socket.call;

import com.elvivik.socialcloud.sdk.socket.model.SocketResponse;
import com.syvavia.ekosdk.internal.api.dto.EkoMessageAndUserListDto;
import com.syvavia.ekosdk.internal.api.mapper.EkoMessageAndUserMapper;
import com.syvavia.ekosdk.internal.data.UserDatabase;

public class MessageQueryFirstPageConverter implements ResponseConverter<EkoMessageAndUserListDto> {

    private final String channelId;

    public MessageQueryFirstPageConverter(String channelId) {
        this.channelId = channelId;
    }

    @Override
    public EkoMessageAndUserListDto convert(SocketResponse response) {
        EkoMessageAndUserListDto messageAndUserDto = response.getData(EkoMessageAndUserListDto.class);
        //On the first page, clear the channel's locally cached messages and replace them with the backend's
        UserDatabase.get().messageDao().hardDeleteAllFromChannel(channelId);
        EkoMessageAndUserMapper.MAPPER.map(messageAndUserDto);
        return messageAndUserDto;
    }

}
