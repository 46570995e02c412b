package com.elvivik.socialcloud.sdk.chat.data.channel.membership

import com.elvivik.socialcloud.sdk.core.data.session.SessionLocalDataStore
import com.elvivik.socialcloud.sdk.model.chat.member.AmityMembershipType
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity
import io.reactivex.rxjava3.core.Completable

class ChannelMembershipLocalDataStore {

    /**
     * Stores [memberships] with their roles. In each of [channelIds] that the current user has no
     * membership for, neither given nor stored, the user is recorded as not a member, so that every
     * stored channel has the current user's membership.
     */
    fun saveChannelMembers(memberships: List<ChannelMembershipEntity>, channelIds: List<String>): Completable {
        return Completable.fromAction {
            val dao = UserDatabase.get().channelMembershipDao()
            val userId = SessionLocalDataStore().getCurrentAccount()?.userId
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
            dao.insert(memberships + missing)
            UserDatabase.get().channelRoleDao().replace(memberships)
        }
    }
}
