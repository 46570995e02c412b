/*
 * Collects optional channel search parameters in a builder and runs one search, which delivers the
 * matching channels once as a Single. build() copies every builder field unchanged into the
 * private constructor. query() forwards them in the same order to a new SearchChannelUseCase.
 * Unset scalar fields stay null, and unset types and tags stay empty lists.
 */
package com.elvivik.socialcloud.sdk.api.chat.channel.query

import com.elvivik.socialcloud.sdk.chat.domain.channel.SearchChannelUseCase
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel
import io.reactivex.rxjava3.core.Single

class AmityChannelSearchQuery private constructor(
    private val query: String?,
    private val exactMatch: Boolean?,
    private val isMemberOnly: Boolean?,
    private val types: List<AmityChannel.Type>,
    private val tags: List<String>,
    private val sortBy: String?,
    private val orderBy: String?,
    private val limit: Int?,
    private val token: String?,
) {
    /**
     * Only withQuery and token accept null. The other scalar setters take non-null values, so once
     * one of those fields is set it cannot be cleared on the same builder.
     */
    class Builder {
        private var query: String? = null
        private var exactMatch: Boolean? = null
        private var isMemberOnly: Boolean? = null
        private var types = emptyList<AmityChannel.Type>()
        private var tags = emptyList<String>()
        private var sortBy: String? = null
        private var orderBy: String? = null
        private var limit: Int? = null
        private var token: String? = null

        fun withQuery(query: String?) = apply { this.query = query }

        fun exactMatch(exactMatch: Boolean) = apply { this.exactMatch = exactMatch }

        fun memberOnly(isMemberOnly: Boolean) = apply { this.isMemberOnly = isMemberOnly }

        fun types(types: List<AmityChannel.Type>) = apply { this.types = types }

        fun tags(tags: List<String>) = apply { this.tags = tags }

        fun sortBy(sortBy: String) = apply { this.sortBy = sortBy }

        fun orderBy(orderBy: String) = apply { this.orderBy = orderBy }

        fun limit(limit: Int) = apply { this.limit = limit }

        fun token(token: String?) = apply { this.token = token }

        fun build() = AmityChannelSearchQuery(
            query,
            exactMatch,
            isMemberOnly,
            types,
            tags,
            sortBy,
            orderBy,
            limit,
            token,
        )
    }

    /**
     * Each call makes a new use case and so builds a separate Single from the same stored
     * parameters.
     */
    fun query(): Single<List<AmityChannel>> = SearchChannelUseCase().execute(
        query,
        exactMatch,
        isMemberOnly,
        types,
        tags,
        sortBy,
        orderBy,
        limit,
        token,
    )

}
