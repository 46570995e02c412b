/*
 * Writes a full page of message DTOs, with the current user's own reactions and the message flags,
 * in one database transaction. Messages go through the shared message mapper first. For each
 * message, the current user's stored reactions are replaced by the DTO's list, and the server flag
 * is merged with any stored local flag.
 */
package com.syvavia.ekosdk.internal.api.mapper;

import com.elvivik.socialcloud.sdk.AmityCoreClient;
import com.elvivik.socialcloud.sdk.core.reaction.ReactionReferenceType;
import com.syvavia.ekosdk.internal.api.dto.EkoMessageDto;
import com.syvavia.ekosdk.internal.data.UserDatabase;
import com.syvavia.ekosdk.internal.data.dao.EkoMessageFlagDao;
import com.syvavia.ekosdk.internal.data.dao.EkoReactionDao;
import com.syvavia.ekosdk.internal.data.model.EkoMessageFlag;
import com.syvavia.ekosdk.internal.data.model.EkoReactionEntity;
import com.google.common.collect.FluentIterable;

import java.util.Collections;
import java.util.List;

class EkoMessageListPersister extends EkoObjectPersister {

    static void persist(List<EkoMessageDto> dtoList) {
        UserDatabase userDatabase = UserDatabase.get();
        userDatabase.runInTransaction((new Runnable() {
            @Override
            public void run() {
                persistChanges(dtoList, EkoMessageMapper.MAPPER, userDatabase.messageDao());

                EkoMessageFlagDao messageFlagDao = userDatabase.messageFlagDao();
                EkoReactionDao reactionDao = userDatabase.reactionDao();

                for (EkoMessageDto messageDto : dtoList) {
                    // Deleting before inserting makes the DTO's list the only record of the
                    // current user's reactions: if like and love were stored and the DTO lists
                    // only like, just like remains afterwards.
                    reactionDao.deleteByReferenceIdAndUserId(messageDto.getMessageId(),
                            ReactionReferenceType.MESSAGE.getValue(),
                            AmityCoreClient.INSTANCE.getUserId());
                    // A null reaction list counts as empty, so it clears the user's reactions on
                    // that message rather than failing.
                    reactionDao.insert(FluentIterable.from(messageDto.getMyReactions() == null ? Collections.<String>emptyList() : messageDto.getMyReactions())
                            .transform(reactionName -> EkoReactionEntity.createMyReaction(ReactionReferenceType.MESSAGE,
                                    messageDto.getMessageId(),
                                    reactionName))
                            .toList());

                    EkoMessageFlag messageFlag = new EkoMessageFlag();
                    messageFlag.setMessageId(messageDto.getMessageId());
                    messageFlag.setFlag(messageDto.getFlag());

                    // If a flag row already exists, its local flag is carried over and the row is
                    // updated; otherwise a new row is inserted with only the server flag.
                    EkoMessageFlag messageFlagInDisk = messageFlagDao.getByIdNow(messageDto.getMessageId());
                    if (messageFlagInDisk != null) {
                        messageFlag.setLocalFlag(messageFlagInDisk.getLocalFlag());
                        messageFlagDao.update(messageFlag);
                    } else {
                        messageFlagDao.insert(messageFlag);
                    }
                }
            }
        }));
    }

}
