/*
 * Gives app code one entry point for sub-channels, creating a new use case object on each call to
 * read, create, update, delete and mark reading. Reads return a Flowable for one sub-channel or a
 * query builder for lists; writes return a Single or a Completable. startReading and stopReading
 * return nothing, so the caller gets no completion or error signal from them.
 */
package com.elvivik.socialcloud.sdk.chat.subchannel

import com.syvavia.ekosdk.internal.usecase.channel.StartReadingChannelParticipationUseCase
import com.syvavia.ekosdk.internal.usecase.channel.StopReadingChannelParticipationUseCase
import com.syvavia.ekosdk.internal.usecase.subchannel.SubChannelCreateUseCase
import com.syvavia.ekosdk.internal.usecase.subchannel.SubChannelDeleteUseCase
import com.syvavia.ekosdk.internal.usecase.subchannel.SubChannelLiveObjectUseCase
import com.syvavia.ekosdk.internal.usecase.subchannel.SubChannelUpdateUseCase
import com.syvavia.ekosdk.subchannel.query.AmitySubChannelQuery

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single

class AmitySubChannelRepository {

    fun getSubChannel(subChannelId: String): Flowable<AmitySubChannel> {
        return SubChannelLiveObjectUseCase().execute(subChannelId)
    }

    /**
     * Returns a fresh builder each time; the caller sets the query options on it.
     */
    fun getSubChannels(): AmitySubChannelQuery.Builder {
        return AmitySubChannelQuery.Builder()
    }

    fun createSubChannel(channelId: String, displayName: String): Single<AmitySubChannel> {
        return SubChannelCreateUseCase().execute(channelId, displayName)
    }

    fun updateSubChannel(subChannelId: String, displayName: String): Completable {
        return SubChannelUpdateUseCase().execute(subChannelId, displayName)
    }

    /**
     * Sets hardDelete to false, so this overload is the same as calling the two-argument form with
     * false.
     */
    fun deleteSubChannel(subChannelId: String): Completable {
        return deleteSubChannel(subChannelId, false)
    }

    fun deleteSubChannel(subChannelId: String, hardDelete: Boolean): Completable {
        return SubChannelDeleteUseCase().execute(subChannelId, hardDelete)
    }

    fun startReading(subChannelId: String) {
        StartReadingChannelParticipationUseCase().execute(subChannelId)
    }

    fun stopReading(subChannelId: String) {
        StopReadingChannelParticipationUseCase().execute(subChannelId)
    }
}
