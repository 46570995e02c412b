/*
 * Collects message-search filters through a fluent Builder and passes them to SearchMessageUseCase
 * when query() is called. The private constructor makes the Builder the only way to create a
 * query. The Builder holds mutable filter values, and build() takes the values set at that moment
 * into a query whose fields cannot be reassigned. Each query() call creates its own use case, so
 * separate calls share no state here.
 */
package com.elvivik.socialcloud.sdk.api.chat.message.query

import com.elvivik.socialcloud.sdk.chat.domain.message.SearchMessageUseCase
import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessage
import io.reactivex.rxjava3.core.Single

/**
 * A class that used to create and query message search with filters.
 */
class AmityMessageSearchQuery private constructor(
    private val query: String,
    private val exactMatch: Boolean?,
    private val channelId: String?,
    private val messageFeedId: String?,
    private val userIds: List<String>,
    private val tags: List<String>,
    private val types: List<AmityMessage.DataType>,
    private val sortBy: String?,
    private val orderBy: String?,
    private val limit: Int?,
    private val token: String?
) {

    /**
     * Only the search text is required; each other filter keeps its default unless its setter is
     * called.
     */
    class Builder(private val query: String) {
        private var exactMatch: Boolean? = null
        private var channelId: String? = null
        private var messageFeedId: String? = null
        /**
         * List filters default to empty lists rather than null, so the use case gets an empty list
         * when no user, tag or type filter is given.
         */
        private var userIds: List<String> = emptyList()
        private var tags: List<String> = emptyList()
        private var types: List<AmityMessage.DataType> = emptyList()
        private var sortBy: String? = null
        private var orderBy: String? = null
        private var limit: Int? = null
        private var token: String? = null

        /**
         * This setter takes a non-null Boolean, so once it is set, exactMatch cannot be put back
         * to null on this Builder.
         */
        fun exactMatch(exactMatch: Boolean): Builder {
            this.exactMatch = exactMatch
            return this
        }

        fun channelId(channelId: String?): Builder {
            this.channelId = channelId
            return this
        }

        fun messageFeedId(messageFeedId: String?): Builder {
            this.messageFeedId = messageFeedId
            return this
        }

        fun userIds(userIds: List<String>): Builder {
            this.userIds = userIds
            return this
        }

        fun tags(tags: List<String>): Builder {
            this.tags = tags
            return this
        }

        fun types(types: List<AmityMessage.DataType>): Builder {
            this.types = types
            return this
        }

        fun sortBy(sortBy: String): Builder {
            this.sortBy = sortBy
            return this
        }

        fun orderBy(orderBy: String): Builder {
            this.orderBy = orderBy
            return this
        }

        fun limit(limit: Int): Builder {
            this.limit = limit
            return this
        }

        /**
         * The token setter accepts null, so passing null clears an earlier token.
         */
        fun token(token: String?): Builder {
            this.token = token
            return this
        }

        fun build(): AmityMessageSearchQuery = AmityMessageSearchQuery(
            query,
            exactMatch,
            channelId,
            messageFeedId,
            userIds,
            tags,
            types,
            sortBy,
            orderBy,
            limit,
            token)
    }

     /**
     * Returns the messages within a search query.
     *
     * @return A query result that contains list of message(s).
     */
    fun query(): Single<List<AmityMessage>> {
        // Arguments are positional and must follow the parameter order of execute; for example,
        // swapping the adjacent sortBy and orderBy strings would still compile.
        return SearchMessageUseCase()
            .execute(query,exactMatch,channelId,messageFeedId,userIds,tags,types,sortBy,orderBy,limit,token)
    }
}
