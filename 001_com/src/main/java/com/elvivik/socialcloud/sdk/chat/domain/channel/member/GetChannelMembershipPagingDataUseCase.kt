/*
 * Pages a channel's members. The public membership list is split into membership types plus a
 * muted flag, and each member's stored user is filled in.
 */
package com.elvivik.socialcloud.sdk.chat.domain.channel.member

import androidx.paging.PagingData
import androidx.paging.map
import com.elvivik.socialcloud.sdk.api.chat.member.query.AmityChannelMembership
import com.elvivik.socialcloud.sdk.api.chat.member.query.AmityChannelMembershipSortOption
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipRepository
import com.elvivik.socialcloud.sdk.model.chat.member.AmityChannelMember
import com.elvivik.socialcloud.sdk.model.chat.member.AmityMembershipType
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import io.reactivex.rxjava3.core.Flowable

class GetChannelMembershipPagingDataUseCase {

    /**
     * As in the member search, MUTED asks for muted members besides the other memberships.
     */
    fun execute(
        channelId: String,
        memberships: List<AmityChannelMembership>,
        roles: AmityRoles,
        sortOption: AmityChannelMembershipSortOption,
        isDeleted: Boolean?
    ): Flowable<PagingData<AmityChannelMember>> {
        // MUTED is dropped from the list, and every other entry becomes a membership type by its
        // api key. isMuted is true only when MUTED was asked for; otherwise it is null, so muting
        // does not filter. For example, [X, MUTED] sends X's type with isMuted true, while [X]
        // sends isMuted null. A list holding only MUTED sends no types. Every member of each page
        // then gets its stored user.
        return ChannelMembershipRepository().getChannelMembershipPagingData(
            channelId = channelId,
            memberships = memberships.filter { it != AmityChannelMembership.MUTED }
                .map { AmityMembershipType.enumOf(it.apiKey) },
            isMuted = if (memberships.contains(AmityChannelMembership.MUTED)) true else null,
            roles = roles,
            sortOption = sortOption,
            isDeleted = isDeleted
        ).map { pagingData -> pagingData.map { ChannelMemberComposerUseCase().execute(it) } }
    }
}
