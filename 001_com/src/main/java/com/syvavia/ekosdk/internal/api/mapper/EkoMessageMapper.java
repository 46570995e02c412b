/*
 * Converts a message DTO into the stored message entity by copying each field across one to one.
 * Two fields get special handling so that missing server data does not put nulls into the entity.
 */
package com.syvavia.ekosdk.internal.api.mapper;

import com.syvavia.ekosdk.internal.EkoMessageEntity;
import com.syvavia.ekosdk.internal.api.dto.EkoMessageDto;
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionMap;

public interface EkoMessageMapper extends EkoObjectMapper<EkoMessageDto, EkoMessageEntity> {
    EkoMessageMapper MAPPER = (dto) -> {
        EkoMessageEntity entity = new EkoMessageEntity();
        entity.setMessageId(dto.getMessageId());
        entity.setChannelId(dto.getChannelId());
        entity.setUserId(dto.getUserId());
        entity.setParentId(dto.getParentId());
        entity.setFileId(dto.getFileId());
        entity.setType(dto.getType());
        entity.setChannelSegment(dto.getChannelSegment());
        entity.setChildrenNumber(dto.getChildrenNumber());
        entity.setData(dto.getData());
        entity.setDeleted(dto.isDeleted());
        entity.setReadByCount(dto.getReadByCount());
        entity.setFlagCount(dto.getFlagCount());
        entity.setTags(dto.getTags());
        entity.setReactionCount(dto.getReactionCount());
        // A missing reaction map becomes an empty one, so later reads of the entity's reactions
        // never see null.
        entity.setReactions(dto.getReactions() == null ? new AmityReactionMap() : dto.getReactions());
        entity.setCreatedAt(dto.getCreatedAt());
        entity.setUpdatedAt(dto.getUpdatedAt());
        entity.setEditedAt(dto.getEditedAt());
        entity.setMetadata(dto.getMetadata());
        // Mentionees are copied only when present, so a null from the server leaves the entity's
        // own default value in place.
        if(dto.getMentionees() != null){
            entity.setMentionees(dto.getMentionees());
        }
        return entity;
    };
}
