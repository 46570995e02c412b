/*
 * Local database access for sub-channels. It stores them, reads one by id, observes one, updates
 * its activity time, deletes it together with its messages, and gives the paging source and
 * new-arrival stream for sub-channel queries. Write methods are deferred Completables, while
 * getSubChannel reads at once on the calling thread.
 */
package com.elvivik.socialcloud.sdk.chat.data.subchannel

import androidx.paging.PagingSource
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxbridge.toRx3
import co.amity.rxremotemediator.AmityPagingId
import com.elvivik.socialcloud.sdk.chat.data.subchannel.paging.SubChannelKeyCreator
import com.syvavia.ekosdk.internal.data.converter.DateTimeTypeConverter
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.syvavia.ekosdk.internal.SubChannelEntity
import com.syvavia.ekosdk.internal.data.UserDatabase
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import org.joda.time.DateTime

internal class SubChannelLocalDataStore {

    /**
     * This is a getter, so each use fetches the DAO from UserDatabase.get() again instead of
     * keeping one from construction.
     */
    private val subChannelDao get() = UserDatabase.get().subChannelDao()

    fun saveSubChannels(subChannels: List<SubChannelEntity>): Completable = Completable.fromAction { subChannelDao.insert(subChannels) }

    /**
     * Returns null when no row has that id.
     */
    fun getSubChannel(subChannelId: String): SubChannelEntity? = subChannelDao.getByIdNow(subChannelId)

    /**
     * The DAO emits lists. Empty ones, while the row is absent, are dropped, so subscribers only
     * see the row when it exists.
     */
    fun observeSubChannel(subChannelId: String): Flowable<SubChannelEntity> =
        subChannelDao.getById(subChannelId).toRx3().filter { it.isNotEmpty() }.map { it.first() }

    fun updateLastActivity(subChannelId: String, lastActivity: DateTime): Completable =
        Completable.fromAction { subChannelDao.updateLastActivity(subChannelId, lastActivity) }

    /** Removes the sub-channel and its stored messages, which the back end deletes with it. */
    fun hardDelete(subChannelId: String): Completable = Completable.fromAction {
        // One transaction covers both deletes, so the sub-channel and its messages disappear
        // together.
        UserDatabase.get().runInTransaction {
            subChannelDao.deleteById(subChannelId)
            UserDatabase.get().messageDao().deleteBySubChannelId(subChannelId)
        }
    }

    /**
     * The key creator here must be built with the same arguments as the one SubChannelMediator
     * uses, or the fetched ids will not match this query.
     */
    fun getSubChannelPagingSource(channelId: String, excludeMainSubChannel: Boolean, isDeleted: Boolean): PagingSource<Int, SubChannelEntity> =
        UserDatabase.get().subChannelPagingDao().getSubChannelPagingSource(SubChannelKeyCreator(channelId, excludeMainSubChannel, isDeleted))

    /**
     * The most recently changed sub-channel that matches the query but is not among its fetched
     * ids, and that changed after this call.
     */
    fun getLatestSubChannel(keyCreator: DynamicQueryStreamKeyCreator, nonce: Int): Flowable<SubChannelEntity> = Flowable.defer {
        // Flowable.defer takes DateTime.now() at subscription, not when the method is called. For
        // example, subscribing at 10:00 only passes rows updated after 10:00 that are also absent
        // from the ids recorded under this key's hash and nonce.
        subChannelDao.observe(
            SimpleSQLiteQuery(
                "SELECT * FROM sub_channel WHERE ${keyCreator.getFilterQuery()} AND updatedAt > ?" +
                    " AND subChannelId NOT IN (SELECT id FROM amity_paging_id WHERE hash = ? AND nonce = ?)" +
                    " ORDER BY updatedAt DESC LIMIT 1",
                arrayOf(DateTimeTypeConverter().dateTimeToString(DateTime.now()), AmityPagingId.hash(keyCreator.toMap()), nonce)
            )
        ).toRx3().filter { it.isNotEmpty() }.map { it.first() }
    }
}
