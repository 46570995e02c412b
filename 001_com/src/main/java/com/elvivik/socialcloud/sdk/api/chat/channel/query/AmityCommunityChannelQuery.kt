/*
 * Builds a channel query limited to the community type. Its builder starts from the same defaults
 * as the broadcast query: filter ALL, empty including and excluding tags, LAST_ACTIVITY order and
 * no deletion flag. build() forwards the values to AmityChannelQuery with a one-element type set,
 * and the inherited query() produces the paging stream.
 */
package com.elvivik.socialcloud.sdk.api.chat.channel.query

import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelFilter
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelSortBy
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.google.common.collect.Sets

/**
 * sortBy is passed by name, leaving excludeArchived false and keyword null.
 */
class AmityCommunityChannelQuery private constructor(
    isDeleted: Boolean?,
    filter: AmityChannelFilter,
    includingTags: AmityTags,
    excludingTags: AmityTags,
    sortBy: AmityChannelSortBy
) : AmityChannelQuery(
    isDeleted,
    Sets.newHashSet(AmityChannel.Type.COMMUNITY),
    filter,
    includingTags,
    excludingTags,
    sortBy = sortBy,
) {

    class Builder {
        private var isDeleted: Boolean? = null
        private var filter = AmityChannelFilter.ALL
        private var includingTags = AmityTags()
        private var excludingTags = AmityTags()
        private var sortBy = AmityChannelSortBy.LAST_ACTIVITY

        fun filter(filter: AmityChannelFilter) = apply { this.filter = filter }

        fun includingTags(includingTags: AmityTags) = apply { this.includingTags = includingTags }

        fun excludingTags(excludingTags: AmityTags) = apply { this.excludingTags = excludingTags }

        /**
         * includeDeleted(false) is the only way to store false; true resets the flag to the
         * starting null.
         */
        fun includeDeleted(includeDeleted: Boolean) =
            apply { this.isDeleted = if (includeDeleted) null else false }

        fun sortBy(sortBy: AmityChannelSortBy) = apply { this.sortBy = sortBy }

        fun build() = AmityCommunityChannelQuery(
            isDeleted,
            filter,
            includingTags,
            excludingTags,
            sortBy
        )
    }
}
