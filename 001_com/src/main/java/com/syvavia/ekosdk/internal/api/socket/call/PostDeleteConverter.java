/*
 * Parses a post-deletion socket response into its DTO and returns it without any database work.
 */
package com.syvavia.ekosdk.internal.api.socket.call;

import com.elvivik.socialcloud.sdk.socket.model.SocketResponse;
import com.syvavia.ekosdk.internal.api.dto.EkoDeletionDto;

public class PostDeleteConverter implements ResponseConverter<EkoDeletionDto> {

    @Override
    public EkoDeletionDto convert(SocketResponse response) {
        return response.getData(EkoDeletionDto.class);
    }

}
