/*
 * Describes a keyword search over one community's members and turns it into a paged stream. The
 * Builder takes a required community id and keyword, plus an optional membership filter and roles.
 * build() then fixes these values into a search object. getPagingData() passes all four values to
 * a paging use case and converts the result with toV2 into the io.reactivex Flowable of PagingData
 * it returns.
 */
package com.elvivik.socialcloud.sdk.social.community

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.community.membership.query.AmityCommunityMembership
import com.syvavia.ekosdk.internal.usecase.community.SearchCommunityMembershipPagingSourceUseCase
import io.reactivex.Flowable

class AmityCommunityMemberSearch internal constructor(private var communityId: String,
                                                      private var roles: AmityRoles,
                                                      private var communityMembership: List<AmityCommunityMembership>?,
                                                      private var keyword: String ) {

    /**
     * Each call creates a new use case instance from the stored criteria, so repeated calls rerun
     * the search with the same inputs.
     */
    fun getPagingData() : Flowable<PagingData<AmityCommunityMember>> {
        return SearchCommunityMembershipPagingSourceUseCase()
            .execute(communityId, roles, communityMembership, keyword)
            .toV2()
    }

    /**
     * The private no-argument constructor forces callers through the two-argument constructor, so
     * the lateinit id and keyword are always set before build() reads them.
     */
    class Builder private constructor(){
        private lateinit var communityId: String
        /**
         * Stays null unless membershipFilter() is called, and is passed to the use case as null in
         * that case.
         */
        private var communityMembership: List<AmityCommunityMembership>? = null
        /**
         * Holds a default AmityRoles() until roles() replaces it with one built from the given
         * strings.
         */
        private var roles : AmityRoles = AmityRoles()
        private lateinit var keyword: String

        constructor(communityId: String, keyword: String) : this() {
            this.communityId = communityId
            this.keyword = keyword
        }

        fun membershipFilter(communityMembership: List<AmityCommunityMembership>) : Builder{
            this.communityMembership = communityMembership
            return this
        }

        fun roles(roles: List<String>) : Builder{
            this.roles = AmityRoles(roles)
            return this
        }

        fun build(): AmityCommunityMemberSearch {
            return AmityCommunityMemberSearch(communityId, roles, communityMembership, keyword)
        }
    }
}
