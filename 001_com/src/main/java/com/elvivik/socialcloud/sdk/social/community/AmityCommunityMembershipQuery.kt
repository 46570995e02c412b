/*
 * Builds a query for one community's members, filtered by membership state and optional roles and
 * ordered by a sort option. The Builder starts from the MEMBER and FIRST_CREATED defaults, and
 * build() captures whatever values are set at that moment. query() returns the older PagedList
 * stream converted with toV2, while getPagingData() returns the use case's Flowable of PagingData
 * without conversion.
 */
package com.elvivik.socialcloud.sdk.social.community

import androidx.paging.PagedList
import androidx.paging.PagingData
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.community.CommunityMembershipPagingDataUseCase
import com.syvavia.ekosdk.internal.usecase.community.QueryCommunityMembershipListUseCase
import io.reactivex.Flowable

class AmityCommunityMembershipQuery(
    private var communityId: String,
    private var roles: List<String>?,
    private var filter: AmityCommunityMembershipFilter,
    private var sortBy: AmityCommunityMembershipSortOption
) {
    @Deprecated(
        "Use getPagingData() instead"
    )
    fun query(): Flowable<PagedList<AmityCommunityMember>> {
        return QueryCommunityMembershipListUseCase()
            .execute(communityId, roles, filter, sortBy)
            .toV2()
    }

    fun getPagingData(): Flowable<PagingData<AmityCommunityMember>> {
        return CommunityMembershipPagingDataUseCase()
            .execute(communityId, roles, filter, sortBy)
    }

    class Builder(private var communityId: String) {
        /**
         * Stays null unless roles() is called and is then passed to both use cases as null.
         */
        private var roles: List<String>? = null
        private var filter = AmityCommunityMembershipFilter.MEMBER
        private var sortBy = AmityCommunityMembershipSortOption.FIRST_CREATED

        /**
         * A filter of ALL is ignored and the previous value is kept; for example, a fresh builder
         * given ALL still queries MEMBER.
         */
        fun filter(filter: AmityCommunityMembershipFilter): Builder {
            if (filter != AmityCommunityMembershipFilter.ALL)
                this.filter = filter
            return this
        }

        fun roles(roles: List<String>): Builder {
            this.roles = roles
            return this
        }

        fun sortBy(sortBy: AmityCommunityMembershipSortOption): Builder {
            this.sortBy = sortBy
            return this
        }

        fun build(): AmityCommunityMembershipQuery {
            return AmityCommunityMembershipQuery(communityId, roles, filter, sortBy)
        }
    }

}
