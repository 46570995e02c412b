package com.elvivik.socialcloud.sdk.chat.data.message

import com.elvivik.socialcloud.sdk.chat.data.message.flag.MessageFlagEntityMapper
import com.elvivik.socialcloud.sdk.chat.data.message.flag.MessageFlagLocalDataStore
import com.elvivik.socialcloud.sdk.chat.data.subchannel.SubChannelLocalDataStore
import com.elvivik.socialcloud.sdk.common.QueryPersister
import com.elvivik.socialcloud.sdk.core.data.file.FileEntityMapper
import com.elvivik.socialcloud.sdk.core.data.file.FileLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.user.UserEntityMapper
import com.elvivik.socialcloud.sdk.core.data.user.UserLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.user.flag.UserFlagEntityMapper
import com.elvivik.socialcloud.sdk.core.data.user.flag.UserFlagLocalDataStore
import com.elvivik.socialcloud.sdk.log.AmityLog
import com.syvavia.ekosdk.internal.api.dto.EkoMessageDto
import com.syvavia.ekosdk.internal.api.dto.EkoUserDto
import com.syvavia.ekosdk.internal.api.dto.MessageQueryDto

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single

import org.joda.time.DateTime

/**
 * Writes a message payload and its related files, users, flags, mentions and reactors to local
 * storage.
 */
internal class MessageEventPersister : QueryPersister<MessageQueryDto>() {

    override fun persist(dto: MessageQueryDto): Completable {
        // Files and users are written before messages, and each flag set after the entities it
        // belongs to. Each step starts only after the previous one completes, so an error stops
        // all later steps.
        return FileLocalDataStore().saveFiles(FileEntityMapper().map(dto.files))
            .andThen(UserLocalDataStore().saveUsers(UserEntityMapper().map(dto.users)))
            .andThen(UserFlagLocalDataStore().saveFlags(UserFlagEntityMapper().map(dto.users)))
            .andThen(MessageLocalDataStore().saveMessages(MessageEntityMapper().map(dto.messages)))
            .andThen(MessageFlagLocalDataStore().saveFlags(MessageFlagEntityMapper().map(dto.messages)))
            .andThen(updateLastMentionedSegment(dto.messages))
            .andThen(persistReactor(dto.messages, dto.users))
            // Keep each sub-channel's activity timestamp current with the newest message in it.
            .andThen(updateSubChannelLastActivity(dto.messages))

    }

    /**
     * One update per mentioned user per message; a message with no user mentionees adds none. A
     * user mentioned in two messages is updated twice.
     */
    private fun updateLastMentionedSegment(messages: List<EkoMessageDto>): Completable {
        return Flowable.fromIterable(messages)
            .flatMapCompletable { message ->
                Flowable.fromIterable(message.mentionees.orEmpty().flatMap { it.userIds.orEmpty() })
                    .flatMapCompletable { mention ->
                        Single.fromCallable {
                            LocalUserEntity().apply {
                                channelId = message.channelId
                                segment = message.segment
                                userId = mention
                            }
                        }.flatMapCompletable { user ->
                            UserLocalDataStore().updateLastMentionedSegment(user)
                        }
                    }
            }
    }

    private fun persistReactor(messages: List<EkoMessageDto>, users: List<EkoUserDto>): Completable {
        return Flowable.fromIterable(messages)
            .flatMapCompletable { message ->
                Flowable.fromIterable(message.reactors ?: emptyList())
                    .flatMapCompletable { reactor ->
                        Single.fromCallable {
                            LocalMessageReactorEntity().apply {
                                // One row per message, user and reaction name, e.g. "m1/u1/like",
                                // so saving the same reaction again reuses the same id.
                                id = "${message.messageId}/${reactor.userId}/${reactor.reactionName}"
                                messageId = message.messageId
                                userId = reactor.userId
                                // The display name comes only from users in this payload; a
                                // reactor not among them gets null.
                                displayName = users.find { it.userId == reactor.userId }?.displayName
                                reactionName = reactor.reactionName
                                reactAt = reactor.createdAt
                            }
                        }.flatMapCompletable { item ->
                            MessageReactorLocalDataStore().saveReactor(item)
                        }
                    }
            }
    }

    // Refresh each affected sub-channel's last-activity timestamp from the batch we just
    // persisted. Takes the newest createdAt per sub-channel so a multi-message batch costs
    // one update per sub-channel.
    private fun updateSubChannelLastActivity(messages: List<EkoMessageDto>): Completable {
        // The per-key map is built on subscription, not when the Completable is created.
        return Single.fromCallable {
            latestPerKey(messages) { it.subChannelId }
        }.flatMapCompletable { latestBySubChannel ->
            Flowable.fromIterable(latestBySubChannel.entries)
                .flatMapCompletable { (subChannelId, lastActivity) ->
                    SubChannelLocalDataStore()
                        .updateLastActivity(subChannelId, lastActivity)
                }
        }
    }

    // The newest message timestamp per key in the batch (e.g. per channel or per sub-channel),
    // so a multi-message batch costs one update per key instead of one per message. A message
    // missing its createdAt falls back to now. A message with an empty key has no row to
    // update, so it's logged and skipped.
    internal fun latestPerKey(
        messages: List<EkoMessageDto>,
        key: (EkoMessageDto) -> String,
    ): Map<String, DateTime> {
        val latest = mutableMapOf<String, DateTime>()
        messages.forEach { message ->
            val createdAt = message.createdAt ?: DateTime.now()
            val id = key(message)
            // Only an exact empty string is skipped; an id made of spaces passes through.
            if (id.isEmpty()) {
                AmityLog.tag(TAG).w("message ${message.messageId} has no channel id; its channel row cannot be updated")
                return@forEach
            }
            val current = latest[id]
            // Keeps the strictly newer time, so on a tie the first message seen wins. E.g.
            // createdAt t1 then t2 with t2 later than t1 keeps t2.
            if (current == null || createdAt > current) latest[id] = createdAt
        }
        // An empty batch gives an empty map, so callers issue no updates.
        return latest
    }

    companion object {
        private const val TAG = "MessageEventPersister"
    }
}
