package com.elvivik.socialcloud.sdk.chat.data.message

import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelLocalDataStore
import com.elvivik.socialcloud.sdk.common.QueryPersister
import com.syvavia.ekosdk.internal.api.dto.EkoMessageDto
import com.syvavia.ekosdk.internal.api.dto.MessageQueryDto

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single

/**
 * Persists several created-message payloads as one batch, then updates the channels those messages
 * belong to.
 */
internal class MessageCreatedEventPersister : QueryPersister<List<MessageQueryDto>>() {

    override fun persist(list: List<MessageQueryDto>): Completable {
        // The merge runs on subscription. Steps are chained with andThen, so a failure while
        // saving or updating timestamps skips every later step; the latest-message and count
        // updates swallow their own per-message errors.
        return Single.fromCallable { mergePayload(list) }
            .flatMapCompletable { payload ->
                // Save messages and related entities, then update the channel records
                // (activity timestamps, latest message and message count) from the messages.
                MessageEventPersister().persist(payload)
                    .andThen(updateChannelActivityTimestamps(payload.messages))
                    .andThen(updateLatestMessage(payload.messages))
                    .andThen(updateMessageCount(payload.messages))
            }
    }

    /**
     * Concatenates messages, users and files in list order without removing duplicates; an empty
     * list yields an empty payload.
     */
    private fun mergePayload(list: List<MessageQueryDto>): MessageQueryDto {
        val merged = MessageQueryDto()
        list.forEach {
            merged.messages += it.messages
            merged.users += it.users
            merged.files += it.files
        }

        return merged
    }

    // Refresh the channel's cached message count for the channels these messages
    // were received in.
    private fun updateMessageCount(messages: List<EkoMessageDto>): Completable {
        // One update per message, so a channel with three new messages in the batch is updated
        // three times.
        return Flowable.fromIterable(messages)
            .flatMapCompletable { message ->
                ChannelLocalDataStore()
                    .updateUnreadMessageCount(message.channelId)
                    .onErrorComplete()
            }
    }

    // Advance the channel's cached activity timestamps to the newest message per channel.
    private fun updateChannelActivityTimestamps(messages: List<EkoMessageDto>): Completable {
        return Single.fromCallable {
            MessageEventPersister().latestPerKey(messages) { it.channelId }
        }.flatMapCompletable { latestByChannel ->
            Flowable.fromIterable(latestByChannel.entries)
                .flatMapCompletable { (channelId, createdAt) ->
                    ChannelLocalDataStore().updateActivityTimestamps(channelId, createdAt)
                }
        }
    }

    // Updates each channel's latest message reference from the received messages.
    private fun updateLatestMessage(messages: List<EkoMessageDto>): Completable {
        return Flowable.fromIterable(messages)
            .flatMapCompletable { message ->
                ChannelLocalDataStore().updateLatestMessage(message)
                    .onErrorComplete()
            }
    }
}
