/*
 * Builds a stream of paged members for one community. The repository supplies raw paged members,
 * narrowed by roles, filter and sort option. Each member is passed through the member composer,
 * and the stream is converted to the RxJava 2 Flowable named in the return type.
 */
package com.syvavia.ekosdk.internal.usecase.community

import androidx.paging.PagingData
import androidx.paging.map
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMember
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMembershipFilter
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMembershipSortOption
import com.elvivik.socialcloud.sdk.social.data.community.membership.CommunityMembershipRepository
import com.elvivik.socialcloud.sdk.social.domain.community.member.CommunityMemberComposerUseCase
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.util.EkoPreconditions
import io.reactivex.Flowable

internal class CommunityMembershipPagingDataUseCase {

    fun execute(
        communityId: String,
        roles: List<String>?,
        filter: AmityCommunityMembershipFilter,
        sortBy: AmityCommunityMembershipSortOption
    ): Flowable<PagingData<AmityCommunityMember>> {
        // This check runs before the repository or the stream exists, so any failure it raises
        // comes at call time, not as a stream error.
        EkoPreconditions.checkValidParameter(communityId, "communityId")
        val communityMemberPaginationRepository = CommunityMembershipRepository()
        // The outer map runs on each emitted PagingData snapshot. The inner PagingData map applies
        // the composer to each member as pages load, with a new composer per member.
        return communityMemberPaginationRepository
            .getCommunityMembershipPagingData(communityId, roles, filter, sortBy)
            .map { item ->
                item.map { member ->
                    CommunityMemberComposerUseCase().execute(member)
                }
            }
            .toV2()
    }
}
