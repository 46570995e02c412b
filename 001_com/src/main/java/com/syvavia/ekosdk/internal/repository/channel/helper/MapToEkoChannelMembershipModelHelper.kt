/*
 * Wraps ChannelRepositoryHelper.mapToEkoChannelMembership as an androidx Function, so a membership
 * entity can be mapped wherever such a Function is expected. A new helper is made on each apply.
 */
package com.syvavia.ekosdk.internal.repository.channel.helper

import androidx.arch.core.util.Function
import com.elvivik.socialcloud.sdk.model.chat.member.AmityChannelMember
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity

internal class MapToEkoChannelMembershipModelHelper
    : Function<ChannelMembershipEntity, AmityChannelMember> {

    override fun apply(input: ChannelMembershipEntity): AmityChannelMember {
        val helper = ChannelRepositoryHelper()
        return helper.mapToEkoChannelMembership(input)
    }
}
