/*
 * Describes a member search within one channel and turns it into a paged stream of members. The
 * Builder takes the channel id and keyword up front and accepts optional role and membership
 * filters. build() freezes these into a search. getPagingData() passes them to
 * SearchChannelMembershipPagingSourceUseCase.
 */
package com.elvivik.socialcloud.sdk.chat.channel

import com.elvivik.socialcloud.sdk.api.chat.member.query.AmityChannelMembership
import androidx.paging.PagingData

import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.syvavia.core.utils.toV2
import com.elvivik.socialcloud.sdk.chat.domain.channel.member.SearchChannelMembershipPagingSourceUseCase
import com.elvivik.socialcloud.sdk.model.chat.member.AmityChannelMember

import io.reactivex.Flowable

class AmityChannelMemberSearch(private val channelId: String,
                               private val roles: AmityRoles,
                               private val memberships: List<AmityChannelMembership>,
                               private val keyword: String) {


    /**
     * Builds a new use case and stream on every call; the use case takes memberships before roles,
     * unlike this class's constructor.
     */
    fun getPagingData(): Flowable<PagingData<AmityChannelMember>> {
        return SearchChannelMembershipPagingSourceUseCase()
            .execute(channelId, memberships, roles, keyword, null)
            .toV2()
    }

    /**
     * The no-argument constructor is private, so a Builder can only be made with both channelId
     * and keyword, which sets the lateinit fields before build().
     */
    class Builder private constructor(){

        private lateinit var channelId : String
        private lateinit var keyword : String

        constructor(channelId: String, keyword: String) : this() {
            this.channelId = channelId
            this.keyword = keyword
        }

        fun membershipFilter(channelMembership: List<AmityChannelMembership>): Builder = apply {
            // An empty list is ignored, so the filter keeps its previous value, which by default
            // is MEMBER alone.
            if(channelMembership.isNotEmpty()) this.memberships = channelMembership
        }

        /**
         * Each call replaces the previous roles instead of adding to them.
         */
        fun roles(roles: List<String>): Builder = apply { this.roles = AmityRoles(roles) }

        private var roles : AmityRoles = AmityRoles()
        /**
         * These defaults apply when no filter is set: roles from AmityRoles() and only current
         * members.
         */
        private var memberships : List<AmityChannelMembership> = listOf(AmityChannelMembership.MEMBER)

        fun build(): AmityChannelMemberSearch = AmityChannelMemberSearch(channelId, roles, memberships, keyword)
    }
}
