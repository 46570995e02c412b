/*
 * Reads and writes channel rows, often joined with the channel_membership and channel_extra rows
 * that carry read and mention progress. updateActivityTimestamps and confirmOwnMessage both read
 * the current pair with getActivityTimestampsNow and write it back with
 * updateActivityTimestampsImpl inside one transaction. Deleting a channel goes through deleteById
 * so that its memberships go first. Observers are prodded by writing a row unchanged or by setting
 * a marker hash. getLatestChannelImpl finds the newest channel that matches a filter and is not
 * yet in a page.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.syvavia.ekosdk.EkoChannelReadStatus
import com.syvavia.ekosdk.EkoChannelWithMembershipAndExtra
import com.syvavia.ekosdk.internal.EkoChannelEntity
import com.syvavia.ekosdk.internal.data.EkoDatabase
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.model.ChannelActivityTimestamps
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Flowable
import org.joda.time.DateTime

/**
 * Shared head of the joined queries. It is an inner join, so any channel lacking a membership or
 * extra row is dropped, and the joined columns get prefixed aliases. It ends in "and " so that
 * each query appends its own condition.
 */
private const val WITH_MEMBERSHIP_AND_EXTRA = "SELECT channel.*, channel_membership.readToSegment as membership_readToSegment, channel_extra.localReadToSegment as extra_localReadToSegment, channel_membership.lastMentionedSegment as membership_lastMentionedSegment, channel_extra.localLastMentionedSegment as extra_localLastMentionedSegment from channel, channel_membership, channel_extra where channel.channelId = channel_membership.channelId and channel.channelId = channel_extra.channelId and "

@Dao
abstract class EkoChannelDao : EkoObjectDao<EkoChannelEntity>() {

    /**
     * Moves the channel's last activity and last message time forward to [at] (each when asked);
     * an earlier time changes nothing.
     */
    @Transaction
    open fun updateActivityTimestamps(channelId: String, at: DateTime, lastActivity: Boolean, lastMessageAt: Boolean) {
        // A channel that is not stored is left alone, and nothing is written.
        val current = getActivityTimestampsNow(channelId) ?: return
        // lastActivity moves only to a strictly later time, while lastMessageAt also takes at when
        // it is null or equal. For example, with 10:00 stored, an at of 10:05 gives 10:05, and an
        // at of 09:55 keeps 10:00.
        updateActivityTimestampsImpl(
            channelId,
            if (lastActivity && at.isAfter(current.lastActivity)) at else current.lastActivity,
            if (lastMessageAt && current.lastMessageAt?.isAfter(at) != true) at else current.lastMessageAt
        )
    }

    /**
     * Replaces the times that a message sent from here set at [localAt] by the server's [serverAt].
     */
    @Transaction
    open fun confirmOwnMessage(channelId: String, localAt: DateTime, serverAt: DateTime) {
        // Unknown channels are skipped, as in updateActivityTimestamps.
        val current = getActivityTimestampsNow(channelId) ?: return
        // isEqual compares instants and ignores the zone, unlike equals. A time that a later event
        // already moved past localAt is kept.
        updateActivityTimestampsImpl(
            channelId,
            if (current.lastActivity.isEqual(localAt)) serverAt else current.lastActivity,
            if (current.lastMessageAt?.isEqual(localAt) == true) serverAt else current.lastMessageAt
        )
    }

    /**
     * Removes the channel with its memberships.
     */
    @Transaction
    open fun deleteById(channelId: String) {
        // Memberships go first and then the row itself, so none is left pointing at a removed
        // channel.
        UserDatabase.get().channelMembershipDao().deleteAllFromChannel(channelId)
        deleteByIdImpl(channelId)
    }

    /**
     * On a new session: drops the channels the current user is no longer in and marks every channel
     * as not being read.
     */
    @Transaction
    open fun deleteAllLocallyInactiveChannelsAndUpdateAllActiveChannelsToNotReading() {
        // With no active account, no channel is deleted. Each inactive id goes through deleteById,
        // so its memberships go too.
        EkoDatabase.get().accountDao().getCurrentAccountNow()?.userId?.let { userId ->
            getInactiveIds(userId).forEach { deleteById(it) }
        }
        // Runs whether or not an account is active, resetting the extra row of every channel.
        UserDatabase.get().channelExtraDao().updateAllReadStatus(EkoChannelReadStatus.NOT_READING)
    }

    /**
     * Returns each channel whose membership matches, paired with the given user's membership and
     * extra row; it emits again on writes to any of the joined tables.
     */
    @Query(WITH_MEMBERSHIP_AND_EXTRA + "channel.channelId in (SELECT channelId from channel_membership where membership = :membership) and channel_membership.userId = :userId")
    abstract fun getAllJoinedChannelsImpl(userId: String, membership: String): Flowable<List<EkoChannelWithMembershipAndExtra>>

    /**
     * Each flag turns its filter on; when a flag is off, the else branch "channelId is not null"
     * holds for every row. A null isDeleted turns its filter off. For example, isIncludingTags
     * true with [a, b] keeps the channels tagged a or b. The arrays are still bound when their
     * flag is off.
     */
    @Query(
        "SELECT * from channel where channel.channelType in (:types)" +
            " and case when :isFilterByMemberships then channel.channelId in (SELECT channelId from channel_membership where membership in (:memberships) and userId = :userId) else channel.channelId is not null end" +
            " and case when :isIncludingTags then channel.channelId in (SELECT channelId from channel_tag where tagName in (:includingTags)) else channel.channelId is not null end" +
            " and case when :isExcludingTags then channel.channelId not in (SELECT channelId from channel_tag where tagName in (:excludingTags)) else channel.channelId is not null end" +
            " and case when :isDeleted is not null then channel.isDeleted = :isDeleted else channel.channelId is not null end" +
            " and case when :excludeArchived then channel.channelId not in (SELECT channelId from channel_archive) else channel.channelId is not null end" +
            " and channel.updatedAt > :now" +
            " and channel.channelId not in (SELECT amity_paging_id.id from amity_paging_id where amity_paging_id.hash = (:hash) and amity_paging_id.nonce = (:nonce) )" +
            " order by channel.updatedAt  desc limit 1"
    )
    /**
     * Emits the single newest match and emits again as the tables change; it emits nothing while
     * no row matches.
     */
    abstract fun getLatestChannelImpl(
        types: Array<String>,
        isFilterByMemberships: Boolean,
        userId: String,
        memberships: Array<String>,
        isIncludingTags: Boolean,
        includingTags: Array<String>,
        isExcludingTags: Boolean,
        excludingTags: Array<String>,
        isDeleted: Boolean?,
        excludeArchived: Boolean,
        hash: Int,
        nonce: Int,
        now: DateTime
    ): Flowable<EkoChannelEntity>

    /**
     * Emits nothing while the channel, its membership or its extra row is missing, since the join
     * needs all three.
     */
    @Query(WITH_MEMBERSHIP_AND_EXTRA + "channel.channelId = :channelId LIMIT 1")
    abstract fun getChannelImpl(channelId: String): Flowable<EkoChannelWithMembershipAndExtra>

    /**
     * Returns null in the same cases as getChannelImpl.
     */
    @Query(WITH_MEMBERSHIP_AND_EXTRA + "channel.channelId = :channelId LIMIT 1")
    abstract fun getByIdNowImpl(channelId: String): EkoChannelWithMembershipAndExtra?

    @Query("SELECT internalChannelId from channel where channelId = :publicChannelId and internalChannelId != '' and internalChannelId != :publicChannelId LIMIT 1")
    abstract fun getInternalChannelIdNow(publicChannelId: String): String?

    @Query("SELECT channel.* from channel where channel.internalChannelId = :internalId LIMIT 1")
    abstract fun getByInternalIdNowImpl(internalId: String): EkoChannelEntity?

    @Query(WITH_MEMBERSHIP_AND_EXTRA + "channel.channelId  IN (:ids)")
    abstract fun getByIdsNowImpl(ids: List<String>): List<EkoChannelWithMembershipAndExtra>

    /**
     * Only the two times are read; the result is null when the channel is not stored.
     */
    @Query("SELECT lastActivity, lastMessageAt from channel where channelId = :channelId LIMIT 1")
    abstract fun getActivityTimestampsNow(channelId: String): ChannelActivityTimestamps?

    @Query("SELECT pinnedMessage from channel where channelId = :channelId LIMIT 1")
    abstract fun getPinnedMessageNow(channelId: String): JsonObject?

    @Query("SELECT channelId from channel where channelId in (SELECT channelId from channel_membership where membership = 'member' and userId = :userId)")
    abstract fun getActiveIds(userId: String): Flowable<List<String>>

    /**
     * Channels where the user's membership is none or banned, read once for the clean-up on a new
     * session.
     */
    @Query("SELECT channelId from channel where channelId in (SELECT channelId from channel_membership where (membership = 'none' or membership = 'banned') and userId = :userId)")
    abstract fun getInactiveIds(userId: String): List<String>

    /**
     * Null both for an unknown channel and for a channel with no preview.
     */
    @Query("SELECT messagePreviewId FROM  channel WHERE channelId = :channelId LIMIT 1")
    abstract fun getMessagePreviewId(channelId: String): String?

    @Query("DELETE from channel")
    abstract override fun deleteAll()

    /**
     * Writes both columns as given, with no forward-only check; the callers enforce that rule.
     */
    @Query("UPDATE channel set lastActivity = :lastActivity, lastMessageAt = :lastMessageAt where channelId = :channelId")
    abstract fun updateActivityTimestampsImpl(channelId: String, lastActivity: DateTime, lastMessageAt: DateTime?)

    @Query("UPDATE channel set isMuted = :isMuted where channelId = :channelId")
    abstract fun updateIsMuted(channelId: String, isMuted: Boolean)

    /**
     * Null clears the pinned message.
     */
    @Query("UPDATE channel set pinnedMessage = :pinnedMessage where channelId = :channelId")
    abstract fun updatePinnedMessage(channelId: String, pinnedMessage: JsonObject?)

    /**
     * Writes the row unchanged, so that its observers read it again.
     */
    @Query("UPDATE channel set channelId = :channelId where channelId = :channelId")
    abstract fun notifyChanges(channelId: String)

    /**
     * Raises the message count; a lower count changes nothing.
     */
    @Query("UPDATE channel set messageCount = :messageCount where channelId = :channelId and messageCount < :messageCount")
    abstract fun updateMessageCount(channelId: String, messageCount: Int)

    /**
     * Removes only the channel row; deleteById also removes the memberships.
     */
    @Query("DELETE from channel where channelId = :channelId")
    abstract fun deleteByIdImpl(channelId: String)

    /**
     * A matching row triggers Room's observers of the channel table even when the hash value stays
     * the same.
     */
    @Query("UPDATE channel set channelMarkerHash = :hash where channelId = :channelId")
    abstract fun updateMarkerHash(channelId: String, hash: Int)

    /**
     * Null clears the preview; getMessagePreviewId reads it back.
     */
    @Query("UPDATE channel set messagePreviewId = :messagePreviewId where channelId = :channelId")
    abstract fun updateMessagePreview(channelId: String, messagePreviewId: String?)

    /**
     * Sets the same marker hash on the channels, so that their observers read them again.
     */
    @Query("UPDATE channel set channelMarkerHash = :hash where channelId in (:channelIds)")
    abstract fun notifyChannelsChanges(channelIds: List<String>, hash: Int)
}
