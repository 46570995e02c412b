/*
 * Adapts channel memberships to the EkoAttachObject contract: apply builds a new
 * ChannelRepositoryHelper on each call and returns what its attach step gives back.
 */
package com.syvavia.ekosdk.internal.repository.channel.helper

import com.syvavia.core.utils.EkoAttachObject
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity

internal class AttachUserToChannelMembershipHelper
    : EkoAttachObject<ChannelMembershipEntity>() {

    override fun apply(input: ChannelMembershipEntity): ChannelMembershipEntity {
        val helper = ChannelRepositoryHelper()
        return helper.attachDataToCommunityMembership(input)
    }
}
