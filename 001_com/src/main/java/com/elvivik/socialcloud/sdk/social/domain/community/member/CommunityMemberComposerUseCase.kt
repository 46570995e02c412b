/*
 * Changes the given member in place and returns it.
 */
package com.elvivik.socialcloud.sdk.social.domain.community.member

import com.elvivik.socialcloud.sdk.core.data.user.UserLocalDataStore
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMember
import com.syvavia.ekosdk.internal.mapper.EkoUserMapper

/**
 * Adds to a member the stored user.
 */
class CommunityMemberComposerUseCase {

    fun execute(member: AmityCommunityMember): AmityCommunityMember = member.apply {
        // Null when the member's user is not stored, replacing any user the member already had.
        user = UserLocalDataStore().getUser(getUserId())?.let { EkoUserMapper().map(it) }
    }
}
