/*
 * Converts a stored channel membership entity into an AmityChannelMember, and the public map
 * method hands the work to a private builder.
 */
package com.syvavia.ekosdk.internal.repository.channel

import com.elvivik.socialcloud.sdk.model.chat.member.AmityChannelMember
import com.elvivik.socialcloud.sdk.core.user.AmityUser
import com.syvavia.core.utils.requiredNonNull
import com.syvavia.ekosdk.UserEntity
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity
import com.syvavia.ekosdk.internal.mapper.EkoUserMapper

internal class EkoChannelMembershipMapper {

    /**
     * A missing id, roles, permissions, mute flag or ban flag throws instead of producing a
     * member. Only the user may be absent, and then the member carries a null user.
     */
    private fun mapper(entity: ChannelMembershipEntity): AmityChannelMember = AmityChannelMember(
        requiredNonNull(entity.userId),
        requiredNonNull(entity.channelId),
        entity.isMuted!!,
        entity.isBanned!!,
        requiredNonNull(entity.roles),
        requiredNonNull(entity.permissions),
        mapEkoUser(entity.user)
    )

    private fun mapEkoUser(ekoUser: UserEntity?): AmityUser? =
        if (ekoUser != null) EkoUserMapper().map(ekoUser)
        else null

    fun map(entity: ChannelMembershipEntity): AmityChannelMember = mapper(entity)
}
