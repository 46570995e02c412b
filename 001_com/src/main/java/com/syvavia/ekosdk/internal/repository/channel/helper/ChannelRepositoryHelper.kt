/*
 * Fills in a channel membership's user from the local user database and turns memberships into
 * AmityChannelMember objects through EkoChannelMembershipMapper. Both methods are marked for
 * worker threads because the user lookup reads the database directly.
 */
package com.syvavia.ekosdk.internal.repository.channel.helper

import androidx.annotation.WorkerThread
import com.elvivik.socialcloud.sdk.model.chat.member.AmityChannelMember
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity
import com.syvavia.ekosdk.internal.repository.channel.EkoChannelMembershipMapper
import com.syvavia.ekosdk.internal.repository.user.helper.UserRepositoryHelper

class ChannelRepositoryHelper {
    @WorkerThread
    fun attachDataToCommunityMembership(entity: ChannelMembershipEntity): ChannelMembershipEntity {

        val userDao = UserDatabase.get().userDao()
        val user = userDao.getByIdNow(entity.userId)
        // If no user row is found, any user already on the entity stays in place, and that user,
        // if present, still goes through the user helper; the entity is changed in place and the
        // same instance is returned.
        if (user != null)
            entity.user = user
        entity.user?.let {
            val handler = UserRepositoryHelper()
            handler.attachDataAndMapToExternal(it)
        }
        return entity
    }

    @WorkerThread
    fun mapToEkoChannelMembership(entity: ChannelMembershipEntity): AmityChannelMember {
        val mapper = EkoChannelMembershipMapper()
        return mapper.map(entity)

    }
}
