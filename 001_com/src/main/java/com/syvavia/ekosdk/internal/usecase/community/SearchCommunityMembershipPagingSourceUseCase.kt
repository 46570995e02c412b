/*
 * Searches the members of one community by keyword, roles and membership state, and returns paged
 * results with each member passed through the member composer. Unlike the membership paging use
 * case, it does no local parameter check and keeps the RxJava 3 Flowable the repository returns.
 */
package com.syvavia.ekosdk.internal.usecase.community

import androidx.paging.PagingData
import androidx.paging.map
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMember
import com.elvivik.socialcloud.sdk.social.data.community.membership.CommunityMembershipRepository
import com.elvivik.socialcloud.sdk.social.domain.community.member.CommunityMemberComposerUseCase
import com.syvavia.ekosdk.community.membership.query.AmityCommunityMembership
import io.reactivex.rxjava3.core.Flowable

internal class SearchCommunityMembershipPagingSourceUseCase {
    fun execute(
        communityId: String,
        roles: AmityRoles,
        communityMembership: List<AmityCommunityMembership>?,
        keyword: String,
    ): Flowable<PagingData<AmityCommunityMember>> {
        // PagingData.map composes members lazily per item, so only members on loaded pages are
        // composed, each by a new composer.
        return CommunityMembershipRepository()
            .searchCommunityMembershipPagingData(communityId, roles, communityMembership, keyword)
            .map { pagingData ->
                pagingData.map { member ->
                    CommunityMemberComposerUseCase().execute(member)
                }
            }
    }
}
