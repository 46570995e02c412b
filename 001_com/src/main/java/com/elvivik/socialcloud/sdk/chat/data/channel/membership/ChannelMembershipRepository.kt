package com.elvivik.socialcloud.sdk.chat.data.channel.membership

import androidx.paging.PagingConfig
import androidx.paging.PagingData

import co.amity.rxbridge.toRx3

import com.elvivik.socialcloud.sdk.api.chat.member.query.AmityChannelMembershipSortOption
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRepository
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.paging.ChannelMemberSearchMediator
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.paging.ChannelMembershipMediator
import com.elvivik.socialcloud.sdk.model.chat.member.AmityChannelMember
import com.elvivik.socialcloud.sdk.model.chat.member.AmityMembershipType
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.elvivik.socialcloud.sdk.model.core.search.AmitySearchUserBy
import com.syvavia.ekosdk.EkoObjectRepository
import com.syvavia.ekosdk.internal.api.dto.ChannelMembershipQueryDto
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagerCreator

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single

import org.joda.time.Duration

/**
 * Combines remote membership calls with the local store. Reads come from the local database and
 * writes go to the server first.
 */
internal class ChannelMembershipRepository : EkoObjectRepository() {

    /**
     * Shared by both paged queries.
     */
    private val defaultPageSize: Int
        get() = 15

    fun observeChannelMember(channelId: String, userId: String): Flowable<AmityChannelMember> =
        ChannelMembershipLocalDataStore()
            .observeChannelMember(channelId, userId)
            .map { ChannelMembershipModelMapper().map(it) }

    fun observeChannelMembers(channelId: String): Flowable<List<AmityChannelMember>> =
        ChannelMembershipLocalDataStore()
            .observeChannelMembers(channelId)
            .map { members -> members.map { ChannelMembershipModelMapper().map(it) } }

    fun addChannelMembers(
        channelId: String,
        userIds: List<String>
    ): Completable {
        // The server response is persisted before completion, so a persistence error fails the
        // Completable even though the remote change already happened.
        return ChannelMembershipRemoteDataStore().addChannelMembers(channelId, userIds)
            .flatMapCompletable { dto -> persistChannelMemberships(dto) }
    }

    fun removeChannelMembers(
        channelId: String,
        userIds: List<String>
    ): Completable {
        return ChannelMembershipRemoteDataStore().removeChannelMembers(channelId, userIds)
            .flatMapCompletable { dto -> persistChannelMemberships(dto) }
    }

    fun getChannelMembershipPagingData(
        channelId: String,
        memberships: List<AmityMembershipType>,
        isMuted: Boolean?,
        roles: AmityRoles,
        sortOption: AmityChannelMembershipSortOption,
        isDeleted: Boolean?
    ): Flowable<PagingData<AmityChannelMember>> {
        // The mediator loads remote pages into the database and the paging source reads them back.
        // Both must get the same filters or the list will not match what was fetched. The local
        // data store takes isDeleted before roles, an order that differs from the mediator's.
        return DynamicQueryStreamPagerCreator(
            pagingConfig = PagingConfig(pageSize = defaultPageSize),
            mediator = ChannelMembershipMediator(
                channelId,
                memberships,
                isMuted,
                roles,
                sortOption,
                isDeleted
            ),
            localSource = {
                ChannelMembershipLocalDataStore().getChannelMembershipPagingSource(
                    channelId, memberships, isMuted, isDeleted, roles, sortOption
                )
            },
            mapper = ChannelMembershipModelMapper()
        )
            .create()
            .toRx3()
    }

    fun searchChannelMembershipPagingData(channelId: String, memberships: List<AmityMembershipType>, isMuted: Boolean?, roles: AmityRoles, keyword: String, isDeleted: Boolean?, searchBy: List<AmitySearchUserBy>? = null): Flowable<PagingData<AmityChannelMember>> {
        // Same pairing as the membership list: mediator and database source get the same keyword
        // and filters.
        return DynamicQueryStreamPagerCreator(
            pagingConfig = PagingConfig(pageSize = defaultPageSize),
            mediator = ChannelMemberSearchMediator(channelId, keyword, memberships, isMuted, roles, isDeleted, searchBy),
            localSource = {
                ChannelMembershipLocalDataStore().getChannelMemberSearchPagingSource(
                        channelId, keyword, memberships, isMuted, isDeleted, roles, searchBy
                )
            },
            mapper = ChannelMembershipModelMapper()
        ).create().toRx3()
    }

    fun assignChannelRole(channelId: String, role: String, userIds: List<String>): Completable {
        return ChannelMembershipRemoteDataStore().assignChannelRole(channelId, role, userIds)
            .flatMapCompletable { dto -> persistChannelMemberships(dto) }
    }

    fun unassignChannelRole(channelId: String, role: String, userIds: List<String>): Completable {
        return ChannelMembershipRemoteDataStore().unassignChannelRole(channelId, role, userIds)
            .flatMapCompletable { dto -> persistChannelMemberships(dto) }
    }

    fun banChannelUsers(channelId: String, userIds: List<String>): Completable {
        return ChannelMembershipRemoteDataStore().banChannelMembers(channelId, userIds)
            .flatMapCompletable { dto -> persistChannelMemberships(dto) }
    }

    fun unbanChannelUsers(channelId: String, userIds: List<String>): Completable {
        return ChannelMembershipRemoteDataStore().unbanChannelMembers(channelId, userIds)
            .flatMapCompletable { dto -> persistChannelMemberships(dto) }
    }

    fun muteChannelUsers(channelId: String, timeout: Duration, userIds: List<String>): Completable {
        // Unlike the other member operations, no response is persisted here, so local member mute
        // state is not changed by this call.
        return ChannelMembershipRemoteDataStore().muteChannelMembers(channelId, timeout, userIds)
    }

    fun unmuteChannelUsers(channelId: String, userIds: List<String>): Completable {
        // Unmuting is a mute with Duration.ZERO.
        return muteChannelUsers(channelId, Duration.ZERO, userIds)
    }

    fun muteChannel(channelId: String, timeout: Duration): Completable {
        // Zero timeout means unmute, so the local flag is true only for a non-zero timeout. It is
        // written only after the remote call completes, so a failed request leaves the local
        // channel flag unchanged.
        val isMuted = timeout.millis != 0L
        return ChannelMembershipRemoteDataStore().muteChannel(channelId, timeout)
                .andThen(ChannelRepository().setIsMutedChannel(channelId, isMuted))
    }

    fun unmuteChannel(channelId: String): Completable {
        return muteChannel(channelId, Duration.ZERO)
    }

    fun handleMembershipBanned(channelId: String, userId: String): Completable {
        return Completable.fromAction {
            // Runs only on subscription. The member is marked banned, channel observers are
            // notified, and then that user's messages in this channel are soft-deleted locally.
            ChannelMembershipLocalDataStore().updateMembership(channelId, userId, AmityMembershipType.BANNED)
            UserDatabase.get().channelDao().notifyChanges(channelId)
            // TEMPORARY (members branch): the message table and EkoMessageDao come with the messages work; revert this commit then.
            // UserDatabase.get().messageDao().softDeleteFromChannelByUserId(channelId, userId)
        }
    }

    fun handleMembershipMuted(channelId: String, userId: String, isMuted: Boolean): Completable {
        return Completable.fromAction {
            ChannelMembershipLocalDataStore().updateMemberIsMuted(channelId, userId, isMuted)
            UserDatabase.get().channelDao().notifyChanges(channelId)
        }
    }

    fun getLatestChannel(channelId: String, roles: AmityRoles, memberships: List<AmityMembershipType>, isMuted: Boolean?, dynamicQueryStreamKeyCreator: DynamicQueryStreamKeyCreator, nonce: Int): Flowable<AmityChannelMember> =
        ChannelMembershipLocalDataStore()
            .getLatestChannel(channelId, memberships, isMuted, roles, dynamicQueryStreamKeyCreator, nonce)
            .map { ChannelMembershipModelMapper().map(it) }


    /**
     * Deferred: the database read runs on subscription, on the subscriber's scheduler.
     */
    fun getChannelMembers(channelId: String): Single<List<AmityChannelMember>> =
        Single.fromCallable { ChannelMembershipLocalDataStore().getChannelMembers(channelId).map { ChannelMembershipModelMapper().map(it) } }

    /**
     * Reads the database synchronously on the calling thread.
     */
    fun getChannelMembersNow(channelId: String): List<AmityChannelMember> {
        return ChannelMembershipLocalDataStore().getChannelMembers(channelId)
            .map { ChannelMembershipModelMapper().map(it) }
    }

    /**
     * Shared by every remote member operation that returns a membership query result.
     */
    internal fun persistChannelMemberships(dto: ChannelMembershipQueryDto): Completable {
        return ChannelMembershipQueryPersister().persist(dto)
    }

}
