/*
 * Builds a paged search over one channel's members. It splits the requested memberships into a
 * membership-type filter and a muted flag, then asks ChannelMembershipRepository for a Flowable of
 * PagingData. Each item of each page is then mapped to an AmityChannelMember by
 * ChannelMemberComposerUseCase.
 */
package com.elvivik.socialcloud.sdk.chat.domain.channel.member

import androidx.paging.PagingData
import androidx.paging.map

import com.elvivik.socialcloud.sdk.api.chat.member.query.AmityChannelMembership
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipRepository
import com.elvivik.socialcloud.sdk.model.chat.member.AmityChannelMember
import com.elvivik.socialcloud.sdk.model.chat.member.AmityMembershipType
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.elvivik.socialcloud.sdk.model.core.search.AmitySearchUserBy

import io.reactivex.rxjava3.core.Flowable

class SearchChannelMembershipPagingSourceUseCase {
    fun execute(
        channelId: String,
        memberships: List<AmityChannelMembership>,
        roles: AmityRoles,
        keyword: String,
        isDeleted: Boolean?,
        searchBy: List<AmitySearchUserBy>? = null,
    ): Flowable<PagingData<AmityChannelMember>> {
        return ChannelMembershipRepository().searchChannelMembershipPagingData(
            channelId = channelId,
            memberships = memberships.filter { it != AmityChannelMembership.MUTED }
                .map { AmityMembershipType.enumOf(it.apiKey) },
            isMuted = if (memberships.contains(AmityChannelMembership.MUTED)) true else null,
            roles = roles,
            keyword = keyword,
            isDeleted = isDeleted,
            searchBy = searchBy
        ).map { pagingData ->
            pagingData.map { entity ->
                ChannelMemberComposerUseCase().execute(
                    entity
                )
            }
        }
    }
}
