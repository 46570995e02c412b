package com.elvivik.socialcloud.sdk.core

import co.amity.rxbridge.toRx3
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRepository
import com.elvivik.socialcloud.sdk.core.data.session.SessionLocalDataStore
import com.elvivik.socialcloud.sdk.core.session.model.SessionState
import com.syvavia.ekosdk.EkoChannelReadStatus
import com.syvavia.ekosdk.internal.EkoMessageEntity
import com.syvavia.ekosdk.internal.data.UserDatabase
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Moves the current user's read positions while channels are read: while a session is established,
 * the newest message of each joined channel counts as read when the user sent it or the channel is
 * being read (startReading). Positions move here at once and on the server after.
 */
internal object AmityChannelReader {

    private var disposable: Disposable? = null

    @Synchronized
    fun init() {
        if (disposable != null) return
        disposable = CoreClient.observeSessionState()
            .switchMap { state ->
                if (state != SessionState.Established) Flowable.empty()
                else Flowable.defer {
                    val userId = SessionLocalDataStore().getActiveUserId()
                    UserDatabase.get().channelDao().getActiveIds(userId)
                        .distinctUntilChanged()
                        .switchMap { channelIds -> Flowable.merge(channelIds.map { readLatestMessages(it, userId) }, Int.MAX_VALUE) }
                }
            }
            .onErrorResumeNext { Flowable.empty() }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    private fun readLatestMessages(channelId: String, userId: String): Flowable<EkoMessageEntity> =
        UserDatabase.get().messageDao().getLatestMessage(channelId).toRx3()
            .filter { it.isNotEmpty() }
            .map { it.first() }
            .distinct { it.channelSegment }
            .filter { it.userId == userId || isReading(it.channelId) }
            .doOnNext { markRead(it.channelId, it.channelSegment) }

    private fun isReading(channelId: String): Boolean =
        UserDatabase.get().channelExtraDao().getByIdNow(channelId)?.readStatus == EkoChannelReadStatus.READING

    /**
     * Moves the read position in the channel forward to [segment], here and then on the server.
     */
    fun markRead(channelId: String, segment: Int) {
        UserDatabase.get().channelExtraDao().updateLocalReadToSegment(channelId, segment)
        ChannelRepository().bulkMarkRead(listOf(channelId to segment)).onErrorComplete().subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * Starts or stops reading the channel; on start, all its messages so far count as read.
     */
    fun setReading(channelId: String, reading: Boolean): Completable = Completable.fromAction {
        val extras = UserDatabase.get().channelExtraDao()
        extras.updateReadStatus(channelId, if (reading) EkoChannelReadStatus.READING else EkoChannelReadStatus.NOT_READING)
        if (reading) ChannelRepository().getChannelNow(channelId)?.let { markRead(channelId, it.getMessageCount()) }
    }
}
