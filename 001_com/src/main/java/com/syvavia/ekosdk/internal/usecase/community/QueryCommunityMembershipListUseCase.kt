/*
 * Gives a community's members as a PagedList from the membership repository, narrowed by roles and
 * the membership filter and ordered by sortBy.
 */
package com.syvavia.ekosdk.internal.usecase.community

import androidx.paging.PagedList
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMember
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMembershipFilter
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMembershipSortOption
import com.elvivik.socialcloud.sdk.social.data.community.membership.CommunityMembershipRepository
import com.syvavia.ekosdk.internal.util.EkoPreconditions
import io.reactivex.rxjava3.core.Flowable

internal class QueryCommunityMembershipListUseCase {

    /**
     * Not deferred: a null or blank community id throws IllegalArgumentException when execute is
     * called, not when the Flowable is subscribed; roles may be null and is passed on as is.
     */
    fun execute(
        communityId: String,
        roles: List<String>?,
        filter: AmityCommunityMembershipFilter,
        sortBy: AmityCommunityMembershipSortOption
    ): Flowable<PagedList<AmityCommunityMember>> =
        CommunityMembershipRepository().getCommunityMembershipPagedList(EkoPreconditions.checkValidId(communityId, "communityId"), roles, filter, sortBy)
}
