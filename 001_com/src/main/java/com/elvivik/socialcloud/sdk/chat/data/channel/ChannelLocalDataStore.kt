/*
 * Reads and writes the current user's channel data in the local database: channels with their tags
 * and device records, memberships, archive entries, message previews and counters. Most writes are
 * wrapped in Completables that run only when subscribed. Reads either return a row at once or a
 * Flowable that emits again when the watched tables change. Observers of channel rows can also be
 * made to emit again by writing a new marker hash, as notifyChannelsChanges and updateMarkerHash
 * do.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel

import androidx.paging.PagingSource
import androidx.room.RxRoom
import co.amity.rxbridge.toRx3
import co.amity.rxremotemediator.AmityPagingId
import com.elvivik.socialcloud.sdk.chat.data.channel.archive.ChannelArchiveEntity
import com.elvivik.socialcloud.sdk.core.data.session.SessionLocalDataStore
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelFilter
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelSortBy
import com.elvivik.socialcloud.sdk.model.chat.member.AmityMembershipType
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import androidx.sqlite.db.SimpleSQLiteQuery
import com.syvavia.ekosdk.EkoChannelExtra
import com.syvavia.ekosdk.internal.api.dto.EkoMessageDto
import com.syvavia.ekosdk.internal.EkoChannelEntity
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity
import com.syvavia.ekosdk.internal.entity.ChannelTagEntity
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import org.joda.time.DateTime

class ChannelLocalDataStore {

    /**
     * A getter, so each access asks UserDatabase.get() again rather than keeping a dao from an
     * earlier database.
     */
    private val channelDao get() = UserDatabase.get().channelDao()

    /**
     * Read from the session at each call. getAllJoinedChannels and getLatestChannel wrap their
     * reads in defer so this runs at subscription time, not when the Flowable is built.
     */
    private fun currentUserId(): String = SessionLocalDataStore().getActiveUserId()

    /**
     * Stores the channels with their tags, and a device record for each channel that has none yet.
     */
    fun saveChannels(channels: List<EkoChannelEntity>): Completable = Completable.fromAction {
        // All three writes run in one transaction, so the rows, tags and device records are
        // committed together.
        UserDatabase.get().runInTransaction {
            channelDao.insert(channels)
            // Hands replace() the ids of every saved channel together with one tag row per channel
            // and tag. For example, c1 with tags [a, b] gives (c1,a) and (c1,b); a channel with no
            // tags still has its id in the first list.
            UserDatabase.get().channelTagDao().replace(
                channels.map { it.channelId },
                channels.flatMap { channel -> channel.tags.get().map { ChannelTagEntity(channel.channelId, it) } }
            )
            // Because the insert skips existing records, a refresh does not reset the local read
            // and mention segments that ChannelModelMapper reads from these records.
            UserDatabase.get().channelExtraDao().insertIfAbsent(channels.map { EkoChannelExtra(it.channelId) })
        }
    }

    /**
     * Synchronous; returns null when the channel is not stored.
     */
    fun getChannel(channelId: String): EkoChannelEntity? = channelDao.getByIdNowImpl(channelId)

    /**
     * map { it } only widens the declared element type to EkoChannelEntity.
     */
    fun observeChannel(channelId: String): Flowable<EkoChannelEntity> =
        channelDao.getChannelImpl(channelId).map<EkoChannelEntity> { it }

    /**
     * The stored channels of [channelIds], again after each change to them.
     */
    fun getChannels(channelIds: List<String>): Flowable<List<EkoChannelEntity>> =
        RxRoom.createFlowable<List<EkoChannelEntity>>(UserDatabase.get(), false, arrayOf("channel", "channel_membership", "channel_extra")) {
            // Runs again after any change to the channel, channel_membership or channel_extra
            // tables. distinctBy keeps the first row for each id, and sortedBy restores the
            // caller's order; for example, ids [b, a] give row b, then row a.
            channelDao.getByIdsNowImpl(channelIds).distinctBy { it.channelId }.sortedBy { channelIds.indexOf(it.channelId) }
        }.toRx3()

    /**
     * Only channels where the current user's membership is MEMBER.
     */
    fun getAllJoinedChannels(): Flowable<List<EkoChannelEntity>> = Flowable.defer {
        channelDao.getAllJoinedChannelsImpl(currentUserId(), AmityMembershipType.MEMBER.apiKey).map<List<EkoChannelEntity>> { it }
    }

    /**
     * Unlike the other methods, this takes the user id from the current account, so it returns
     * null when there is no account or no membership row.
     */
    fun getMyMembership(channelId: String): ChannelMembershipEntity? =
        SessionLocalDataStore().getCurrentAccount()?.userId?.let {
            UserDatabase.get().channelMembershipDao().getByChannelIdAndUserIdNow(channelId, it)
        }

    /**
     * Moves the current user's read position in the channel forward to [readToSegment].
     */
    fun updateReadToSegment(channelId: String, readToSegment: Int) =
        UserDatabase.get().channelMembershipDao().updateReadToSegment(channelId, currentUserId(), readToSegment)

    /**
     * Null when the channel has no device record.
     */
    fun getExtra(channelId: String): EkoChannelExtra? = UserDatabase.get().channelExtraDao().getByIdNow(channelId)

    /**
     * All filtering and sorting are left to the paging dao, which takes the query arguments
     * unchanged.
     */
    fun getChannelPagingSource(
        types: Set<AmityChannel.Type>,
        filter: AmityChannelFilter,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        isDeleted: Boolean?,
        excludeArchived: Boolean,
        keyword: String?,
        sortBy: AmityChannelSortBy
    ): PagingSource<Int, EkoChannelEntity> = UserDatabase.get().channelPagingDao()
        .getChannelPagingSource(types, filter, includingTags, excludingTags, isDeleted, excludeArchived, keyword, sortBy)

    /**
     * The most recently stored channel that matches the query but is not among its fetched ids, and
     * that came in after this call.
     */
    fun getLatestChannel(
        types: Set<AmityChannel.Type>,
        filter: AmityChannelFilter,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        isDeleted: Boolean?,
        excludeArchived: Boolean,
        dynamicQueryStreamKeyCreator: DynamicQueryStreamKeyCreator,
        nonce: Int
    ): Flowable<EkoChannelEntity> = Flowable.defer {
        // An empty type set means all types. Membership and tag filters are switched on only when
        // their lists are non-empty; for example, empty includingTags sets isIncludingTags to
        // false. The hash of the query's key map ties rows to this query's fetched set, and now is
        // taken at subscription because of defer.
        channelDao.getLatestChannelImpl(
        types = (types.ifEmpty { AmityChannel.Type.values().toSet() }).map { it.apiKey }.toTypedArray(),
        isFilterByMemberships = filter.memberships.isNotEmpty(),
        userId = currentUserId(),
        memberships = filter.memberships.toTypedArray(),
        isIncludingTags = includingTags.get().isNotEmpty(),
        includingTags = includingTags.get().toTypedArray(),
        isExcludingTags = excludingTags.get().isNotEmpty(),
        excludingTags = excludingTags.get().toTypedArray(),
        isDeleted = isDeleted,
        excludeArchived = excludeArchived,
        hash = AmityPagingId.hash(dynamicQueryStreamKeyCreator.toMap()),
        nonce = nonce,
        now = DateTime.now()
        )
    }

    /**
     * The stored marker hash is what notifyChannelsChanges changes to make observers read the
     * channel again.
     */
    fun updateMarkerHash(channelId: String, hash: Int) = channelDao.updateMarkerHash(channelId, hash)

    /**
     * A new marker hash on the channels, so that their observers read them again.
     */
    fun notifyChannelsChanges(channelIds: List<String>) =
        channelDao.notifyChannelsChanges(channelIds, System.nanoTime().toInt())

    /**
     * Runs only when subscribed, like the other Completable writes here.
     */
    fun updateMessagePreview(channelId: String, messagePreviewId: String): Completable =
        Completable.fromAction { channelDao.updateMessagePreview(channelId, messagePreviewId) }

    fun getMessagePreviewId(channelId: String): String? = channelDao.getMessagePreviewId(channelId)

    fun notifyChanges(channelId: String) = channelDao.notifyChanges(channelId)

    fun updateIsMuted(channelId: String, isMuted: Boolean): Completable =
        Completable.fromAction { channelDao.updateIsMuted(channelId, isMuted) }

    /**
     * The insert replaces on conflict, so archiving a channel again overwrites its archivedAt.
     */
    fun saveArchiveEntry(channelId: String, archivedAt: DateTime?): Completable =
        Completable.fromAction { UserDatabase.get().channelArchiveDao().insert(ChannelArchiveEntity(channelId, archivedAt)) }

    fun saveArchiveEntries(entries: List<ChannelArchiveEntity>): Completable =
        Completable.fromAction { UserDatabase.get().channelArchiveDao().insertAll(entries) }

    /**
     * Deleting a channel id with no archive row changes nothing.
     */
    fun deleteArchiveEntry(channelId: String): Completable =
        Completable.fromAction { UserDatabase.get().channelArchiveDao().delete(channelId) }

    /**
     * Emits again on each change to the archive table, newest archive first.
     */
    fun listenAllArchiveEntities(): Flowable<List<ChannelArchiveEntity>> = UserDatabase.get().channelArchiveDao().listenAll()

    /**
     * Moves the channel's last activity and last message time forward to [createdAt].
     */
    fun updateActivityTimestamps(channelId: String, createdAt: DateTime?): Completable = Completable.fromAction {
        // A null createdAt writes nothing, and the Completable still completes.
        createdAt?.let { channelDao.updateActivityTimestamps(channelId, it, lastActivity = true, lastMessageAt = true) }
    }

    /**
     * Delegates to the channel dao with both the local and the server time of the current user's
     * message.
     */
    fun confirmOwnMessage(channelId: String, localAt: DateTime, serverAt: DateTime): Completable =
        Completable.fromAction { channelDao.confirmOwnMessage(channelId, localAt, serverAt) }

    /**
     * Moves the channel's message count up to [messageCount]; a lower count changes nothing.
     */
    fun updateMessageCount(channelId: String, messageCount: Int) = channelDao.updateMessageCount(channelId, messageCount)

    /**
     * Moves the channel's message count, from which its unread count follows, up to the segment of
     * its newest stored message.
     */
    fun updateUnreadMessageCount(channelId: String): Completable = Completable.fromAction {
        // The raw query reads the channel's stored message with the highest segment. For example,
        // if the newest segment is 42, the count moves up to 42; with no stored messages, nothing
        // is written.
        UserDatabase.get().messageDao().queryNow(
            SimpleSQLiteQuery("SELECT * FROM message WHERE channelId = ? ORDER BY channelSegment DESC LIMIT 1", arrayOf(channelId))
        ).firstOrNull()?.let { channelDao.updateMessageCount(channelId, it.channelSegment) }
    }

    /**
     * Makes [message] the channel's preview message.
     */
    fun updateLatestMessage(message: EkoMessageDto): Completable = updateMessagePreview(message.channelId, message.messageId)
}
