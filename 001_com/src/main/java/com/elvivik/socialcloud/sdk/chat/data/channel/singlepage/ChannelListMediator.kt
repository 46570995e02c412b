package com.elvivik.socialcloud.sdk.chat.data.channel.singlepage

import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelQueryPersister
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRemoteDataStore
import com.syvavia.ekosdk.internal.paging.SinglePageMediator
import io.reactivex.rxjava3.core.Completable

/**
 * Fetches and stores the channels of [channelIds]; ids the server does not know are left out.
 */
internal class ChannelListMediator(private val channelIds: List<String>) : SinglePageMediator {

    override fun fetch(): Completable =
        if (channelIds.isEmpty()) Completable.complete()
        else ChannelRemoteDataStore().getChannels(channelIds).flatMapCompletable { ChannelQueryPersister().persist(it) }
}
