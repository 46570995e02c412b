package com.elvivik.socialcloud.sdk.chat.data.subchannel

import co.amity.rxbridge.toRx3
import com.syvavia.ekosdk.internal.SubChannelEntity
import com.syvavia.ekosdk.internal.data.UserDatabase
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import org.joda.time.DateTime

internal class SubChannelLocalDataStore {

    private val subChannelDao get() = UserDatabase.get().subChannelDao()

    fun saveSubChannels(subChannels: List<SubChannelEntity>): Completable = Completable.fromAction { subChannelDao.insert(subChannels) }

    fun getSubChannel(subChannelId: String): SubChannelEntity? = subChannelDao.getByIdNow(subChannelId)

    fun observeSubChannel(subChannelId: String): Flowable<SubChannelEntity> =
        subChannelDao.getById(subChannelId).toRx3().filter { it.isNotEmpty() }.map { it.first() }

    fun updateLastActivity(subChannelId: String, lastActivity: DateTime): Completable =
        Completable.fromAction { subChannelDao.updateLastActivity(subChannelId, lastActivity) }

    fun hardDelete(subChannelId: String): Completable = Completable.fromAction { subChannelDao.deleteById(subChannelId) }
}
