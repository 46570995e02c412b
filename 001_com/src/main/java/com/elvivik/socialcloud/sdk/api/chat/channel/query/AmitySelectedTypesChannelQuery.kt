/*
 * Builds channel queries over a chosen set of channel types. The builder starts from defaults: no
 * types, the ALL filter, empty tags, archived channels kept, no keyword, and last-activity sort.
 * build forwards every value unchanged through the private constructor to AmityChannelQuery.
 * Because types is internal, code outside the module cannot set the type set, so its queries keep
 * the empty default.
 */
package com.elvivik.socialcloud.sdk.api.chat.channel.query

import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelFilter
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelSortBy
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.google.common.collect.FluentIterable

class AmitySelectedTypesChannelQuery private constructor(
        isDeleted: Boolean?,
        types: Set<AmityChannel.Type>,
        filter: AmityChannelFilter,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        excludeArchived: Boolean,
        keyword: String?,
        sortBy: AmityChannelSortBy
) : AmityChannelQuery(
        isDeleted = isDeleted,
        types = types,
        filter = filter,
        includingTags = includingTags,
        excludingTags = excludingTags,
        excludeArchived = excludeArchived,
        keyword = keyword,
        sortBy = sortBy
) {

    class Builder {
        private var isDeleted: Boolean? = null
        /**
         * build does not check this set, so a query with no types can be built.
         */
        private var types: Set<AmityChannel.Type> = hashSetOf()
        private var filter: AmityChannelFilter = AmityChannelFilter.ALL
        private var includingTags: AmityTags = AmityTags()
        private var excludingTags: AmityTags = AmityTags()
        private var excludeArchived = false
        private var keyword: String? = null
        private var sortBy: AmityChannelSortBy = AmityChannelSortBy.LAST_ACTIVITY

        internal fun types(types: List<AmityChannel.Type>): Builder {
            // Each call replaces the earlier set rather than adding to it. Turning the list into a
            // set drops duplicates, so a list that holds the same type twice gives a one-element
            // set.
            this.types = FluentIterable.from(types).toSet()
            return this
        }

        fun filter(filter: AmityChannelFilter): Builder {
            this.filter = filter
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

        fun includeDeleted(includeDeleted: Boolean): Builder {
            // This uses the same mapping as the live query: true stores null, so deletion is not
            // constrained, while false stores false, so only non-deleted channels match.
            isDeleted = if (includeDeleted) null else false
            return this
        }

        fun excludeArchived(excludeArchived: Boolean): Builder {
            this.excludeArchived = excludeArchived
            return this
        }

        /**
         * The parameter is non-null, so once a keyword is set, this builder cannot clear it back
         * to null.
         */
        fun keyword(keyword: String): Builder {
            this.keyword = keyword
            return this
        }

        fun sortBy(sortBy: AmityChannelSortBy): Builder {
            this.sortBy = sortBy
            return this
        }

        fun build() = AmitySelectedTypesChannelQuery(
                isDeleted = isDeleted,
                types = types,
                filter = filter,
                includingTags = includingTags,
                excludingTags = excludingTags,
                excludeArchived = excludeArchived,
                keyword = keyword,
                sortBy = sortBy
        )
    }
}
