/*
 * Room DAO over channel_membership that adds lookups, filtered observation and in-place updates to
 * the insert, update and delete calls inherited from EkoObjectDao. The public Flowable methods
 * delegate to package-private @Query methods whose bodies Room generates, and each Flowable
 * re-runs its query whenever a table it reads changes. The Now methods read once on the calling
 * thread. Segment updates only move a value forward, and updateUser rewrites rows unchanged so
 * that open Flowables emit again.
 */
package com.syvavia.ekosdk.internal.data.dao;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Transaction;

import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity;

import io.reactivex.rxjava3.core.Flowable;

import java.util.List;

import org.joda.time.DateTime;

/**
 * The channel_membership table: one row a user and channel. Java, because its generated
 * implementation overrides the package-private queries below.
 */
@Dao
public abstract class EkoChannelMembershipDao extends EkoObjectDao<ChannelMembershipEntity> {

    /**
     * Writes the user's rows unchanged, so that their observers read them again.
     */
    @Transaction
    public void updateUser(String userId) {
        // Runs inside a transaction, and because updateUserImpl assigns userId its own value, the
        // stored data stays the same and only the change notice for channel_membership reaches
        // observers.
        updateUserImpl(userId);
    }

    /**
     * Emits nothing while the pair has no row, unlike getByChannelIdAndUserIdOrNone below.
     */
    public Flowable<ChannelMembershipEntity> getByChannelIdAndUserId(String channelId, String userId) {
        return getByChannelIdAndUserIdImpl(channelId, userId);
    }

    /**
     * The user's membership in the channel, or one with no permissions while none is stored, so
     * that a permission check answers for a non-member too.
     */
    public Flowable<ChannelMembershipEntity> getByChannelIdAndUserIdOrNone(String channelId, String userId) {
        // Built on the channel's list, which emits even when empty, so every run yields a value.
        // It also re-emits when another member's row changes. Example: rows for u1 and u2 with
        // userId u3 give a new entity. A null userId throws inside map and ends the stream with an
        // error.
        return getByChannelIdImpl(channelId).map(members -> {
            for (ChannelMembershipEntity member : members) {
                if (userId.equals(member.getUserId())) return member;
            }
            return new ChannelMembershipEntity();
        });
    }

    /**
     * Emits an empty list while the channel has no rows.
     */
    public Flowable<List<ChannelMembershipEntity>> getByChannelId(String channelId) {
        return getByChannelIdImpl(channelId);
    }

    /**
     * The latest membership updated after [now] that matches the filters and is not yet among the
     * ids the query of [hash] and [nonce] has paged.
     */
    public Flowable<ChannelMembershipEntity> getLatestChannelMembership(String channelId, String[] memberships,
            Boolean isFilterMuted, Boolean isMuted, Boolean isFilterByRoles, String[] roles, int hash, int nonce, DateTime now) {
        return getLatestChannelMembershipImpl(channelId, memberships, isFilterMuted, isMuted, isFilterByRoles, roles, hash, nonce, now);
    }

    /**
     * Null when no row has the id.
     */
    @Query("SELECT * from channel_membership where id = :id LIMIT 1")
    public abstract ChannelMembershipEntity getByIdNow(String id);

    /**
     * Ids with no row are left out, so the result can be shorter than ids.
     */
    @Query("SELECT * from channel_membership where id IN (:ids)")
    public abstract List<ChannelMembershipEntity> getByIdsNow(List<String> ids);

    /**
     * Of [channelIds], given as public or internal ids, those the user is in without being a member.
     */
    @Query("SELECT c.internalChannelId from channel c INNER JOIN channel_membership m ON m.channelId = c.channelId AND m.userId = :userId where c.internalChannelId IN (:channelIds) AND m.membership != 'member' UNION SELECT c.channelId from channel c INNER JOIN channel_membership m ON m.channelId = c.channelId AND m.userId = :userId where c.channelId IN (:channelIds) AND m.membership != 'member'")
    public abstract List<String> getNonMemberChannelIds(List<String> channelIds, String userId);

    @Query("SELECT * from channel_membership where channelId = :channelId and userId = :userId LIMIT 1")
    abstract Flowable<ChannelMembershipEntity> getByChannelIdAndUserIdImpl(String channelId, String userId);

    /**
     * Re-runs on any change to channel_membership, including rows of other channels.
     */
    @Query("SELECT * from channel_membership where channelId = :channelId")
    abstract Flowable<List<ChannelMembershipEntity>> getByChannelIdImpl(String channelId);

    /**
     * Null when the pair has no row.
     */
    @Query("SELECT * from channel_membership where channelId = :channelId and userId = :userId LIMIT 1")
    public abstract ChannelMembershipEntity getByChannelIdAndUserIdNow(String channelId, String userId);

    @Query("SELECT * from channel_membership where channelId = :channelId")
    public abstract List<ChannelMembershipEntity> getByChannelIdNow(String channelId);

    /**
     * A false or null filter flag takes the else branch, which keeps every row whose isMuted or
     * userId is not null. With isFilterMuted true and isMuted null, isMuted = NULL is never true
     * and nothing matches. The paging subquery excludes by userId. Room also watches channel_role
     * and amity_paging_id here, so changes there re-run it; with no match it emits nothing.
     */
    @Query("SELECT * from channel_membership where channel_membership.channelId = :channelId"
            + " and channel_membership.membership in (:memberships)"
            + " and case when :isFilterMuted then channel_membership.isMuted = :isMuted else isMuted is not null end"
            + " and case when :isFilterByRoles then channel_membership.userId in (SELECT userId from channel_role where channelId = :channelId and roleName in (:roles)) else userId is not null end"
            + " and channel_membership.updatedAt > :now"
            + " and channel_membership.userId not in (SELECT amity_paging_id.id from amity_paging_id where amity_paging_id.hash = (:hash) and amity_paging_id.nonce = (:nonce) )"
            + " order by channel_membership.updatedAt  desc limit 1")
    abstract Flowable<ChannelMembershipEntity> getLatestChannelMembershipImpl(String channelId, String[] memberships,
            Boolean isFilterMuted, Boolean isMuted, Boolean isFilterByRoles, String[] roles, int hash, int nonce, DateTime now);

    @Query("DELETE from channel_membership")
    public abstract void deleteAll();

    /**
     * Sets isBanned to 1 together with membership; a pair with no row stays absent.
     */
    @Query("UPDATE channel_membership set membership = :membership, isBanned = 1 where channelId = :channelId and userId = :userId")
    public abstract void updateMembership(String channelId, String userId, String membership);

    /**
     * Moves the read position forward; an earlier one changes nothing.
     */
    @Query("UPDATE channel_membership set readToSegment = :readToSegment where channelId = :channelId and userId = :userId and readToSegment < :readToSegment")
    public abstract void updateReadToSegment(String channelId, String userId, int readToSegment);

    /**
     * Moves forward only: stored 5 with 3 stays 5, with 8 becomes 8.
     */
    @Query("UPDATE channel_membership set lastMentionedSegment = :lastMentionedSegment where channelId = :channelId and userId = :userId and lastMentionedSegment < :lastMentionedSegment")
    public abstract void updateLastMentionedSegment(String channelId, String userId, int lastMentionedSegment);

    @Query("UPDATE channel_membership set isMuted = :isMuted where channelId = :channelId and userId = :userId")
    public abstract void updateMemberIsMuted(String channelId, String userId, boolean isMuted);

    /**
     * Clears one channel's rows; other channels keep theirs.
     */
    @Query("DELETE from channel_membership where channelId = :channelId")
    public abstract void deleteAllFromChannel(String channelId);

    /**
     * A self-assignment: values stay the same, but the write still counts as a change for Room's
     * observers.
     */
    @Query("UPDATE channel_membership set userId = :userId where userId = :userId")
    abstract void updateUserImpl(String userId);
}
