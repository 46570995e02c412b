/*
 * Writes a batch of message DTOs that carry a single latest reaction event, together with their
 * flags, in one database transaction. Messages are saved first through the shared message mapper.
 * Then, for each DTO, the reaction event is applied to the reaction table and the server flag is
 * merged with any flag already stored.
 */
package com.syvavia.ekosdk.internal.api.mapper;

import com.elvivik.socialcloud.sdk.core.reaction.ReactionReferenceType;
import com.syvavia.ekosdk.internal.api.dto.EkoMessageDto;
import com.syvavia.ekosdk.internal.api.dto.EkoReactorDto;
import com.syvavia.ekosdk.internal.data.UserDatabase;
import com.syvavia.ekosdk.internal.data.dao.EkoMessageFlagDao;
import com.syvavia.ekosdk.internal.data.dao.EkoReactionDao;
import com.syvavia.ekosdk.internal.data.model.EkoMessageFlag;
import com.syvavia.ekosdk.internal.data.model.EkoReactionEntity;

import java.util.List;

class EkoMessageListEventPersister extends EkoObjectPersister {

    static void persist(List<EkoMessageDto> dtoList) {
        UserDatabase userDatabase = UserDatabase.get();
        // All writes run inside one transaction so the messages, reactions and flags of the batch
        // are saved together.
        userDatabase.runInTransaction(() -> {
            persistChanges(dtoList, EkoMessageMapper.MAPPER, userDatabase.messageDao());

            EkoMessageFlagDao messageFlagDao = userDatabase.messageFlagDao();
            EkoReactionDao reactionDao = userDatabase.reactionDao();
            for (EkoMessageDto messageDto : dtoList) {
                EkoReactorDto reactorDto = messageDto.getLatestReaction();
                // Only one reaction change per message is applied here, taken from the
                // latest-reaction field; a message without one keeps its stored reactions
                // untouched.
                if (reactorDto != null) {
                    // The switch needs a non-null event name; names other than add and remove are
                    // ignored.
                    switch (reactorDto.getEventName()) {
                        case "add":
                            EkoReactionEntity messageReaction = EkoReactionEntity.create(reactorDto.getReactionId(),
                                    ReactionReferenceType.MESSAGE,
                                    messageDto.getMessageId(),
                                    reactorDto.getReactionName(),
                                    reactorDto.getUserId(),
                                    reactorDto.getUserDisplayName(),
                                    reactorDto.getCreatedAt(),
                                    reactorDto.getUpdatedAt());
                            reactionDao.insert(messageReaction);
                            break;
                        case "remove":
                            // Removal uses the same fields that identify a reaction: reference
                            // type, message id, reacting user and reaction name.
                            reactionDao.deleteByPrimaryKey(
                                    ReactionReferenceType.MESSAGE.getValue(),
                                    messageDto.getMessageId(),
                                    reactorDto.getUserId(),
                                    reactorDto.getReactionName());
                            break;
                    }
                }

                // A fresh flag row takes the server flag; an existing row keeps its local flag, so
                // a flag set on this device is not overwritten by the server value.
                EkoMessageFlag messageFlag = new EkoMessageFlag();
                messageFlag.setMessageId(messageDto.getMessageId());
                messageFlag.setFlag(messageDto.getFlag());

                EkoMessageFlag messageFlagInDisk = messageFlagDao.getByIdNow(messageDto.getMessageId());
                if (messageFlagInDisk != null) {
                    messageFlag.setLocalFlag(messageFlagInDisk.getLocalFlag());
                    messageFlagDao.update(messageFlag);
                } else {
                    messageFlagDao.insert(messageFlag);
                }
            }
        });
    }

}
