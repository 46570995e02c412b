/*
 * Writes a whole server answer about messages into the local database as one Completable.
 * MessageMediator uses it for pages of a message query, and SubChannelRepository uses it for
 * sub-channel answers. Each part of the answer is mapped to entities and handed to its own local
 * store.
 */
package com.elvivik.socialcloud.sdk.chat.data.message

import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelLocalDataStore
import com.elvivik.socialcloud.sdk.chat.data.message.flag.MessageFlagEntityMapper
import com.elvivik.socialcloud.sdk.chat.data.message.flag.MessageFlagLocalDataStore
import com.elvivik.socialcloud.sdk.chat.data.subchannel.SubChannelEntityMapper
import com.elvivik.socialcloud.sdk.chat.data.subchannel.SubChannelLocalDataStore
import com.elvivik.socialcloud.sdk.common.QueryPersister
import com.elvivik.socialcloud.sdk.core.data.file.FileEntityMapper
import com.elvivik.socialcloud.sdk.core.data.file.FileLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.user.UserEntityMapper
import com.elvivik.socialcloud.sdk.core.data.user.UserLocalDataStore
import com.syvavia.ekosdk.internal.api.dto.MessageQueryDto
import io.reactivex.rxjava3.core.Completable

/**
 * Stores files, users, sub-channels, messages and the current user's flags of a response, in that
 * order, and moves each channel's message count up to its newest message's segment.
 */
internal class MessageQueryPersister : QueryPersister<MessageQueryDto>() {

    /**
     * The mappers run as soon as persist is called, because their results are arguments. The
     * chained Completables start one after another, since andThen subscribes to the next only
     * after the previous completes. An error in one step fails the result and the later steps do
     * not run.
     */
    override fun persist(dto: MessageQueryDto): Completable {
        // Files and users are stored before the messages and sub-channels that refer to them.
        return FileLocalDataStore().saveFiles(FileEntityMapper().map(dto.files))
            .andThen(UserLocalDataStore().saveUsers(UserEntityMapper().map(dto.users)))
            .andThen(SubChannelLocalDataStore().saveSubChannels(SubChannelEntityMapper().map(dto.subChannels)))
            .andThen(MessageLocalDataStore().saveMessages(MessageEntityMapper().map(dto.messages)))
            .andThen(MessageFlagLocalDataStore().saveFlags(MessageFlagEntityMapper().map(dto.messages)))
            .andThen(Completable.fromAction {
                // groupBy never yields an empty group, so maxOf always has a value to return. For
                // example, channel A with segments 3 and 7 and channel B with segment 5 give
                // updateMessageCount(A, 7) and updateMessageCount(B, 5). An answer with no
                // messages makes no calls.
                dto.messages.groupBy { it.channelId }.forEach { (channelId, messages) ->
                    ChannelLocalDataStore().updateMessageCount(channelId, messages.maxOf { it.segment })
                }
            })
    }
}
