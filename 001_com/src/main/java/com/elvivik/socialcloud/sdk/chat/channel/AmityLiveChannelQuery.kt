/*
 * Defines a channel query fixed to LIVE channels and the MEMBER filter, leaving only the deleted
 * flag and tag sets open to the caller. Builder gathers those three values and build passes them
 * to the private constructor, which forwards them to AmityChannelQuery together with the fixed
 * type and filter.
 */
package com.elvivik.socialcloud.sdk.chat.channel

import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelFilter
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags

class AmityLiveChannelQuery private constructor(
    isDeleted: Boolean?,
    includingTags: AmityTags,
    excludingTags: AmityTags
) :
    AmityChannelQuery(
        isDeleted = isDeleted,
        types = hashSetOf(AmityChannel.Type.LIVE),
        filterBy = AmityChannelFilter.MEMBER,
        includingTags = includingTags,
        excludingTags = excludingTags
    ) {

    class Builder {
        /**
         * Null until includeDeleted receives false; no call can set it to true.
         */
        private var isDeleted: Boolean? = null
        /**
         * Empty AmityTags by default, so the query always gets tag objects rather than null.
         */
        private var includingTags = AmityTags()
        private var excludingTags = AmityTags()

        @Suppress("UNUSED_VARIABLE")
        private var sortBy: AmityChannelSortOption = AmityChannelSortOption.LAST_ACTIVITY

        /**
         * Must be 'true' if user wants to find deleted channels
         */
        fun includeDeleted(includeDeleted: Boolean): Builder = apply {
            // A true argument changes nothing here; for example, calling includeDeleted(false) and
            // then includeDeleted(true) still builds with false.
            if (!includeDeleted) {
                this.isDeleted = false
            }
        }

        /**
         * Filter Channels with given single or multiple tags
         *
         * @param includingTags **AmityTags** to fetch Channels with these tags.
         */
        fun includingTags(includingTags: AmityTags): Builder = apply {
            this.includingTags = includingTags
        }

        /**
         * Filter Channels without given single or multiple tags
         *
         * @param excludingTags **AmityTags** to fetch Channels without these tags.
         */
        fun excludingTags(excludingTags: AmityTags): Builder = apply {
            this.excludingTags = excludingTags
        }

        /**
         * The private constructor is reachable only through this method.
         */
        fun build(): AmityLiveChannelQuery = AmityLiveChannelQuery(
            isDeleted = isDeleted,
            includingTags = includingTags,
            excludingTags = excludingTags
        )
    }
}
