/*
 * Builds a channel query limited to the conversation type, where the channel filter is fixed and
 * not chosen by the caller. The builder offers only tag sets, the deletion flag and sort order.
 * build() passes them through the private constructor to AmityChannelQuery.
 */
package com.elvivik.socialcloud.sdk.api.chat.channel.query

import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelFilter
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelSortBy
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.google.common.collect.Sets

/**
 * The filter is fixed to MEMBER, and the builder has no filter setter, so every conversation query
 * uses it. sortBy goes by name, so excludeArchived and keyword keep false and null.
 */
class AmityConversationChannelQuery private constructor(
    isDeleted: Boolean?,
    includingTags: AmityTags,
    excludingTags: AmityTags,
    sortBy: AmityChannelSortBy
) : AmityChannelQuery(
    isDeleted,
    Sets.newHashSet(AmityChannel.Type.CONVERSATION),
    AmityChannelFilter.MEMBER,
    includingTags,
    excludingTags,
    sortBy = sortBy
) {

    class Builder {
        private var isDeleted: Boolean? = null
        private var includingTags = AmityTags()
        private var excludingTags = AmityTags()
        private var sortBy = AmityChannelSortBy.LAST_ACTIVITY

        fun includingTags(includingTags: AmityTags) = apply { this.includingTags = includingTags }

        fun excludingTags(excludingTags: AmityTags) = apply { this.excludingTags = excludingTags }

        /**
         * Maps true to null and false to false, as the other channel builders do.
         */
        fun includeDeleted(includeDeleted: Boolean) =
            apply { this.isDeleted = if (includeDeleted) null else false }

        fun sortBy(sortBy: AmityChannelSortBy) = apply { this.sortBy = sortBy }

        fun build() = AmityConversationChannelQuery(
            isDeleted,
            includingTags,
            excludingTags,
            sortBy
        )
    }
}
