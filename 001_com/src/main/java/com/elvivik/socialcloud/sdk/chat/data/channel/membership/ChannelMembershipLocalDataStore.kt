/*
 * Reads and writes stored channel memberships through UserDatabase and holds no state of its own,
 * asking UserDatabase.get() for a DAO on each call. saveChannelMembers writes a batch in one
 * transaction. The observe and get methods read rows by channel, or by channel and user. The
 * paging methods hand filtering and sorting to the paging DAOs. getLatestChannel streams a
 * matching row that a live query has not paged in yet, using the key creator's hash and nonce to
 * tell which ids it already holds.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel.membership

import androidx.paging.PagingSource
import co.amity.rxremotemediator.AmityPagingId
import com.elvivik.socialcloud.sdk.api.chat.member.query.AmityChannelMembershipSortOption
import com.elvivik.socialcloud.sdk.core.data.session.SessionLocalDataStore
import com.elvivik.socialcloud.sdk.model.chat.member.AmityMembershipType
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.elvivik.socialcloud.sdk.model.core.search.AmitySearchUserBy
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import org.joda.time.DateTime

class ChannelMembershipLocalDataStore {

    /**
     * Stores [memberships] with their roles; a stored membership that is newer (a change made while
     * an older answer was on its way) stays. In each of [channelIds] that the current user has no
     * membership for, neither given nor stored, the user is recorded as not a member, so that every
     * stored channel has the current user's membership.
     */
    fun saveChannelMembers(memberships: List<ChannelMembershipEntity>, channelIds: List<String>): Completable {
        // The newer-check, the insert and the role replace run in one database transaction, so
        // they take effect together or not at all.
        return Completable.fromAction { UserDatabase.get().runInTransaction {
            val dao = UserDatabase.get().channelMembershipDao()
            // A given membership is kept unless a stored row exists and isNewerThan returns true
            // for it; no stored row gives null, and null != true, so a first-time membership is
            // kept.
            val newer = memberships.filter { dao.getByChannelIdAndUserIdNow(it.channelId, it.userId)?.isNewerThan(it) != true }
            // With no current account no not-a-member rows are made, and only the given
            // memberships are saved.
            val userId = SessionLocalDataStore().getCurrentAccount()?.userId
            // Example: channelIds [a, b], the given memberships include the current user in a, and
            // nothing is stored for b; only b gets a new row, with the NONE membership.
            val missing = if (userId == null) emptyList() else channelIds.filter { channelId ->
                memberships.none { it.channelId == channelId && it.userId == userId } &&
                    dao.getByChannelIdAndUserIdNow(channelId, userId) == null
            }.map { channelId ->
                ChannelMembershipEntity().apply {
                    setId("$channelId/$userId")
                    this.channelId = channelId
                    this.userId = userId
                    membership = AmityMembershipType.NONE.apiKey
                }
            }
            dao.insert(newer + missing)
            // Only the rows that passed the newer-check go to the role DAO; the not-a-member rows
            // are inserted but get no role replace.
            UserDatabase.get().channelRoleDao().replace(newer)
        } }
    }

    fun observeChannelMember(channelId: String, userId: String): Flowable<ChannelMembershipEntity> =
        UserDatabase.get().channelMembershipDao().getByChannelIdAndUserId(channelId, userId)

    fun observeChannelMembers(channelId: String): Flowable<List<ChannelMembershipEntity>> =
        UserDatabase.get().channelMembershipDao().getByChannelId(channelId)

    /**
     * Returns the rows directly instead of a Flowable, so the read runs on the calling thread.
     */
    fun getChannelMembers(channelId: String): List<ChannelMembershipEntity> =
        UserDatabase.get().channelMembershipDao().getByChannelIdNow(channelId)

    /**
     * isDeleted is passed to the DAO last, after sortOption, which is not where it sits in this
     * method's parameters.
     */
    fun getChannelMembershipPagingSource(
        channelId: String,
        memberships: List<AmityMembershipType>,
        isMuted: Boolean?,
        isDeleted: Boolean?,
        roles: AmityRoles,
        sortOption: AmityChannelMembershipSortOption
    ): PagingSource<Int, ChannelMembershipEntity> =
        UserDatabase.get().channelMembershipPagingDao()
            .getChannelMembershipPagingSource(channelId, memberships, isMuted, roles, sortOption, isDeleted)

    /**
     * Takes the same filters as the plain paging source plus a keyword and the user fields named
     * by searchBy; no sort option is passed.
     */
    fun getChannelMemberSearchPagingSource(
        channelId: String,
        keyword: String,
        memberships: List<AmityMembershipType>,
        isMuted: Boolean?,
        isDeleted: Boolean?,
        roles: AmityRoles,
        searchBy: List<AmitySearchUserBy>?
    ): PagingSource<Int, ChannelMembershipEntity> =
        UserDatabase.get().channelMemberSearchPagingDao()
            .getChannelMembershipPagingSource(channelId, keyword, memberships, isMuted, isDeleted, roles, searchBy)

    /**
     * A membership of the channel stored after this call that matches the query and is not in its
     * pages yet; no memberships given means members and banned users.
     */
    fun getLatestChannel(
        channelId: String,
        memberships: List<AmityMembershipType>,
        isMuted: Boolean?,
        roles: AmityRoles,
        dynamicQueryStreamKeyCreator: DynamicQueryStreamKeyCreator,
        nonce: Int
    ): Flowable<ChannelMembershipEntity> = Flowable.defer {
        // Flowable.defer builds this query on each subscription, so DateTime.now() is the
        // subscribe time. isMuted != null and a non-empty role list tell the query whether to
        // apply those filters at all; for example, isMuted null passes false and false, so the
        // mute state is ignored. The hash of the key creator's map, together with the nonce,
        // selects the ids this query has already paged.
        UserDatabase.get().channelMembershipDao().getLatestChannelMembership(
            channelId,
            memberships.ifEmpty { listOf(AmityMembershipType.MEMBER, AmityMembershipType.BANNED) }.map { it.apiKey }.toTypedArray(),
            isMuted != null,
            isMuted ?: false,
            roles.get().isNotEmpty(),
            roles.get().toTypedArray(),
            AmityPagingId.hash(dynamicQueryStreamKeyCreator.toMap()),
            nonce,
            DateTime.now()
        )
    }

    /**
     * Stores the type's apiKey, the same form the entity mapper writes, for one channel and user
     * pair.
     */
    fun updateMembership(channelId: String, userId: String, membership: AmityMembershipType) {
        UserDatabase.get().channelMembershipDao().updateMembership(channelId, userId, membership.apiKey)
    }

    /**
     * Changes only the local row; no server call is made here.
     */
    fun updateMemberIsMuted(channelId: String, userId: String, isMuted: Boolean) {
        UserDatabase.get().channelMembershipDao().updateMemberIsMuted(channelId, userId, isMuted)
    }
}
