package com.elvivik.socialcloud.sdk.chat.domain.channel.member

import com.elvivik.socialcloud.sdk.core.data.user.UserRepository
import com.elvivik.socialcloud.sdk.model.chat.member.AmityChannelMember

/**
 * Adds to a member its stored user, when there is one.
 */
class ChannelMemberComposerUseCase {

    fun execute(member: AmityChannelMember): AmityChannelMember = member.apply {
        user = UserRepository().getUser(getUserId())
    }
}
