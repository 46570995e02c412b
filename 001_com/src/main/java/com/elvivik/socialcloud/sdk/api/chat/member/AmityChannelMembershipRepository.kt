/*
 * Every method passes the channel id fixed at construction to a new ChannelMembershipRepository
 * and returns its stream or Completable unchanged. Reads of one member are the exception: they are
 * mapped through ChannelMemberComposerUseCase. The id arrives already checked by
 * AmityChannelRepository.membership(). User id lists, role names and timeouts are not checked here
 * and are passed as given. Listing and searching members go to their own builders.
 */
package com.elvivik.socialcloud.sdk.api.chat.member

import com.elvivik.socialcloud.sdk.api.chat.member.query.AmityChannelMembershipQuery
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelMemberSearch
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipRepository
import com.elvivik.socialcloud.sdk.chat.domain.channel.member.ChannelMemberComposerUseCase
import com.elvivik.socialcloud.sdk.core.domain.session.ActiveUserIdGetUseCase
import com.elvivik.socialcloud.sdk.model.chat.member.AmityChannelMember
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import org.joda.time.Duration

/**
 * The member jobs of one channel. Changes go to the server first and are stored from its answer;
 * a member's mute is stored from the next member query that returns it.
 */
class AmityChannelMembershipRepository internal constructor(private val channelId: String) {

    /**
     * The builder starts with the MEMBER filter, first-created order and no role limit.
     */
    fun getMembers(): AmityChannelMembershipQuery.Builder = AmityChannelMembershipQuery.Builder(channelId)

    /**
     * The keyword is passed unchecked; an empty one is left to the search builder.
     */
    fun searchMembers(keyword: String): AmityChannelMemberSearch.Builder = AmityChannelMemberSearch.Builder(channelId, keyword)

    /**
     * The stored member [userId] of the channel, again after each change.
     */
    fun getMember(userId: String): Flowable<AmityChannelMember> =
        ChannelMembershipRepository().observeChannelMember(channelId, userId).map { ChannelMemberComposerUseCase().execute(it) }

    /**
     * The current user's membership of the channel, again after each change.
     */
    fun getMyMembership(): Flowable<AmityChannelMember> = Flowable.defer { getMember(ActiveUserIdGetUseCase().execute()) }

    /**
     * The add, remove, role, ban and unban methods call the repository when they run, not when the
     * returned Completable is subscribed.
     */
    fun addMembers(userIds: List<String>): Completable = ChannelMembershipRepository().addChannelMembers(channelId, userIds)

    fun removeMembers(userIds: List<String>): Completable = ChannelMembershipRepository().removeChannelMembers(channelId, userIds)

    fun addRole(role: String, userIds: List<String>): Completable = ChannelMembershipRepository().assignChannelRole(channelId, role, userIds)

    fun removeRole(role: String, userIds: List<String>): Completable = ChannelMembershipRepository().unassignChannelRole(channelId, role, userIds)

    fun banMembers(userIds: List<String>): Completable = ChannelMembershipRepository().banChannelUsers(channelId, userIds)

    fun unbanMembers(userIds: List<String>): Completable = ChannelMembershipRepository().unbanChannelUsers(channelId, userIds)

    /**
     * The repository takes the timeout before the user ids, the reverse of this method's order;
     * swapping them here would not compile.
     */
    fun muteMembers(userIds: List<String>, timeout: Duration): Completable =
        ChannelMembershipRepository().muteChannelUsers(channelId, timeout, userIds)

    fun unmuteMembers(userIds: List<String>): Completable = ChannelMembershipRepository().unmuteChannelUsers(channelId, userIds)

    /**
     * Muting and unmuting the channel act on the whole channel, not on listed users.
     */
    fun muteChannel(timeout: Duration): Completable = ChannelMembershipRepository().muteChannel(channelId, timeout)

    fun unmuteChannel(): Completable = ChannelMembershipRepository().unmuteChannel(channelId)
}
