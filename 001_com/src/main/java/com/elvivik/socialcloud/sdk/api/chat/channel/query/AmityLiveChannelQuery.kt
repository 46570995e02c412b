/*
 * Builds channel queries limited to live channels. The builder collects deletion, tag and sort
 * settings with defaults, and build passes them to the private constructor. That constructor
 * always fixes the type set to LIVE alone and the filter to MEMBER before handing everything to
 * AmityChannelQuery, so callers cannot change either one.
 */
package com.elvivik.socialcloud.sdk.api.chat.channel.query

import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelFilter
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelSortBy
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags

class AmityLiveChannelQuery private constructor(
        isDeleted: Boolean?,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        sortBy: AmityChannelSortBy,
) : AmityChannelQuery(
        isDeleted = isDeleted,
        types = hashSetOf(AmityChannel.Type.LIVE),
        filter = AmityChannelFilter.MEMBER,
        includingTags = includingTags,
        excludingTags = excludingTags,
        sortBy = sortBy
) {

    class Builder {
        private var isDeleted: Boolean? = null
        private var includingTags: AmityTags = AmityTags()
        private var excludingTags: AmityTags = AmityTags()
        /**
         * Without a sortBy call, results are sorted by last activity.
         */
        private var sortBy: AmityChannelSortBy = AmityChannelSortBy.LAST_ACTIVITY

        fun includeDeleted(includeDeleted: Boolean): Builder {
            // Passing true stores null, which leaves deletion unconstrained; passing false stores
            // false, so only non-deleted channels match. Since the default is null, deleted
            // channels stay included unless this is called with false.
            isDeleted = if (includeDeleted) null else false
            return this
        }

        fun includingTags(includingTags: AmityTags): Builder {
            this.includingTags = includingTags
            return this
        }

        fun excludingTags(excludingTags: AmityTags): Builder {
            this.excludingTags = excludingTags
            return this
        }

        fun sortBy(sortBy: AmityChannelSortBy): Builder {
            this.sortBy = sortBy
            return this
        }

        fun build() = AmityLiveChannelQuery(
            isDeleted, includingTags, excludingTags, sortBy
        )
    }
}
