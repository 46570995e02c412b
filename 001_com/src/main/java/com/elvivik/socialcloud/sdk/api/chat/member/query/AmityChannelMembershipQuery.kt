package com.elvivik.socialcloud.sdk.api.chat.member.query

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.chat.domain.channel.member.GetChannelMembershipPagingDataUseCase
import com.elvivik.socialcloud.sdk.model.chat.member.AmityChannelMember
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import io.reactivex.rxjava3.core.Flowable

/**
 * The members of one channel, paged: by default the current members that are not muted, first
 * joined first.
 */
class AmityChannelMembershipQuery internal constructor(
    private val channelId: String,
    private val memberships: List<AmityChannelMembership>,
    private val roles: AmityRoles,
    private val sortBy: AmityChannelMembershipSortOption,
    private val isDeleted: Boolean?
) {

    fun query(): Flowable<PagingData<AmityChannelMember>> =
        GetChannelMembershipPagingDataUseCase().execute(channelId, memberships, roles, sortBy, isDeleted)

    class Builder internal constructor(private val channelId: String) {
        private var memberships = listOf(AmityChannelMembership.MEMBER)
        private var roles = AmityRoles()
        private var sortBy = AmityChannelMembershipSortOption.FIRST_CREATED
        private var isDeleted: Boolean? = null

        /**
         * An empty list means members and banned users.
         */
        fun membershipFilter(memberships: List<AmityChannelMembership>): Builder = apply { this.memberships = memberships }

        /**
         * Only members holding one of [roles]; an empty list takes every member.
         */
        fun roles(roles: List<String>): Builder = apply { this.roles = AmityRoles(roles) }

        fun sortBy(sortBy: AmityChannelMembershipSortOption): Builder = apply { this.sortBy = sortBy }

        /**
         * False leaves out members whose user is deleted.
         */
        fun includeDeleted(includeDeleted: Boolean): Builder = apply { this.isDeleted = if (includeDeleted) null else false }

        fun build(): AmityChannelMembershipQuery = AmityChannelMembershipQuery(channelId, memberships, roles, sortBy, isDeleted)
    }
}
