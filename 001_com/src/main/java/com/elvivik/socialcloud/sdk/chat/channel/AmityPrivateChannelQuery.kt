/*
 * Defines a channel query fixed to PRIVATE channels with the MEMBER filter, where callers can set
 * only the deleted flag and the including and excluding tags. Builder holds those values and build
 * passes them through the private constructor to AmityChannelQuery, so instances can only be made
 * with Builder.
 */
package com.elvivik.socialcloud.sdk.chat.channel

import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelFilter
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags

class AmityPrivateChannelQuery private constructor(
    isDeleted: Boolean?,
    includingTags: AmityTags,
    excludingTags: AmityTags
) :
    AmityChannelQuery(
        isDeleted = isDeleted,
        types = hashSetOf(AmityChannel.Type.PRIVATE),
        filterBy = AmityChannelFilter.MEMBER,
        includingTags = includingTags,
        excludingTags = excludingTags
    ) {

    class Builder {
        /**
         * Begins as null and can only become false through includeDeleted.
         */
        private var isDeleted: Boolean? = null
        /**
         * Defaults to an empty AmityTags, so build never passes null tags even if no tag setter
         * was called.
         */
        private var includingTags = AmityTags()
        private var excludingTags = AmityTags()

        @Suppress("UNUSED_VARIABLE")
        private var sortBy: AmityChannelSortOption = AmityChannelSortOption.LAST_ACTIVITY

        /**
         * Must be 'true' if user wants to find deleted channels
         */
        fun includeDeleted(includeDeleted: Boolean): Builder = apply {
            // Only false is written; true keeps the current value, so a false set earlier remains
            // in the built query.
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
         * Reads the fields at call time, so later setter calls affect only later builds.
         */
        fun build(): AmityPrivateChannelQuery = AmityPrivateChannelQuery(
            isDeleted = isDeleted,
            includingTags = includingTags,
            excludingTags = excludingTags
        )
    }

}
