package com.elvivik.socialcloud.sdk.chat.domain.channel

import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelLocalDataStore
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRepository
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

class MarkChannelsReadUseCase {

    /**
     * Marks every message of the stored channels of [channelIds] as read by the current user, on the
     * server and then here; channels not stored here are left out.
     */
    fun execute(channelIds: List<String>): Completable =
        Single.fromCallable {
            channelIds.mapNotNull { ChannelRepository().getChannelNow(it) }.map { it.getChannelId() to it.getMessageCount() }
        }
            .subscribeOn(Schedulers.io())
            .flatMapCompletable { read ->
                if (read.isEmpty()) Completable.complete()
                else ChannelRepository().bulkMarkRead(read)
                    .andThen(Completable.fromAction { read.forEach { (id, segment) -> ChannelLocalDataStore().updateReadToSegment(id, segment) } })
            }
}
