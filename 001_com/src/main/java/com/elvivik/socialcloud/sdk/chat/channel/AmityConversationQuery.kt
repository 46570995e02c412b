/*
 * Defines a channel query locked to CONVERSATION channels filtered by MEMBER, where callers can
 * change only the deleted flag and the including and excluding tag sets. The private constructor
 * means instances come only from Builder.build, which hands the builder's current fields to
 * AmityChannelQuery.
 */
package com.elvivik.socialcloud.sdk.chat.channel

import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelFilter
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags

class AmityConversationQuery private constructor(
    isDeleted: Boolean?,
    includingTags: AmityTags,
    excludingTags: AmityTags
) :
    AmityChannelQuery(
        isDeleted = isDeleted,
        types = hashSetOf(AmityChannel.Type.CONVERSATION),
        filterBy = AmityChannelFilter.MEMBER,
        includingTags = includingTags,
        excludingTags = excludingTags
    ) {

    class Builder {

        /**
         * Starts as null, and includeDeleted can only move it to false, never to true.
         */
        private var isDeleted: Boolean? = null
        /**
         * Both tag sets default to an empty AmityTags, so build always passes non-null tags even
         * when no tag setter was called.
         */
        private var includingTags = AmityTags()
        private var excludingTags = AmityTags()

        @Suppress("UNUSED_VARIABLE")
        private var sortBy: AmityChannelSortOption = AmityChannelSortOption.LAST_ACTIVITY

        /**
         * Must be 'true' if user wants to find deleted channels
         */
        fun includeDeleted(includeDeleted: Boolean): Builder = apply {
            // Passing true leaves isDeleted as it was, so once any call has passed false the built
            // query carries false.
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
         * Each call makes a new query from the builder's fields at that moment.
         */
        fun build(): AmityConversationQuery = AmityConversationQuery(
            isDeleted = isDeleted,
            includingTags = includingTags,
            excludingTags = excludingTags
        )
    }


}
