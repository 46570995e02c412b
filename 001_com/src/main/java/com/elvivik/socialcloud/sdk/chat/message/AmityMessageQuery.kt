/*
 * Gathers message filters in a builder and offers three ways to read matching messages: a
 * PagedList stream, an on-demand AmityMessageLoader and a PagingData stream. All three receive the
 * same channel, parent, deletion, tag and type filters from the built query.
 */
package com.elvivik.socialcloud.sdk.chat.message

import androidx.paging.PagedList
import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.api.chat.message.query.AmityMessageQuerySortOption
import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.elvivik.socialcloud.sdk.api.core.ExperimentalAmityApi
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.message.GetMessagePagedListUseCase
import com.syvavia.ekosdk.internal.usecase.message.GetMessagePagingDataUseCase
import io.reactivex.Flowable

/**
 * ## Details
 * The class used to query messages inside a channel.
 *
 * ## Remarks
 * The [AmityMessageQuery] is the class used to query messages inside a channel.
 */
class AmityMessageQuery internal constructor(
    private val channelId: String,
    private val stackFromEnd: Boolean,
    private val parentId: String?,
    private val isFilterByParentId: Boolean,
    private var isDeleted: Boolean?,
    private val includingTags: AmityTags,
    private val excludingTags: AmityTags,
    private val type: AmityMessage.DataType?
) {

    /**
     * A builder for [AmityMessageQuery].
     */
    class Builder {
        /**
         * Must be set through the internal channelId() before build(). Otherwise, reading this
         * lateinit property throws UninitializedPropertyAccessException.
         */
        private lateinit var channelId: String
        /**
         * Defaults are stackFromEnd true, no parent filter, empty include and exclude tags, and
         * null deletion and type values.
         */
        private var stackFromEnd: Boolean = true
        private var parentId: String? = null
        private var isFilterByParentId: Boolean = false
        private var includingTags: AmityTags = AmityTags()
        private var excludingTags: AmityTags = AmityTags()
        private var isDeleted: Boolean? = null
        private var type: AmityMessage.DataType? = null

        internal fun channelId(channelId: String) = apply { this.channelId = channelId }

        fun includeDeleted(includeDeleted: Boolean) = apply {
            // Only false is recorded. includeDeleted(true) leaves isDeleted at its current value,
            // which is null unless false was set earlier.
            if (!includeDeleted) {
                isDeleted = false
            }
        }

        fun stackFromEnd(stackFromEnd: Boolean) = apply { this.stackFromEnd = stackFromEnd }

        fun parentId(parentId: String?) = apply {
            this.parentId = parentId
            // Calling this turns parent filtering on even for null. For example, parentId(null)
            // gives a null parentId with isFilterByParentId true, unlike never calling it.
            isFilterByParentId = true
        }

        fun includingTags(includingTags: AmityTags) = apply { this.includingTags = includingTags }

        fun excludingTags(excludingTags: AmityTags) = apply { this.excludingTags = excludingTags }

        fun type(type: AmityMessage.DataType) = apply { this.type = type }

        fun build() =
            AmityMessageQuery(
                channelId,
                stackFromEnd,
                parentId,
                isFilterByParentId,
                isDeleted,
                includingTags,
                excludingTags,
                type
            )
    }

    /**
     * Queries messages within a channel.
     *
     * @return Fetched message list
     */
    fun query(): Flowable<PagedList<AmityMessage>> {
        // Filters are passed positionally in constructor order, and toV2 adapts the result to the
        // io.reactivex Flowable returned here.
        return GetMessagePagedListUseCase().execute(
            channelId,
            stackFromEnd,
            parentId,
            isFilterByParentId,
            isDeleted,
            includingTags,
            excludingTags,
            type
        ).toV2()
    }

    @ExperimentalAmityApi
    fun loader(): AmityMessageLoader {
        // Each call returns a new loader with its own ids, token and loading state.
        return AmityMessageLoader(
            channelId,
            stackFromEnd,
            parentId,
            isFilterByParentId,
            isDeleted,
            includingTags,
            excludingTags,
            type
        )
    }

    fun getPagingData(): Flowable<PagingData<AmityMessage>> {
        // stackFromEnd starts the list at the newest message.
        return GetMessagePagingDataUseCase().execute(
            subChannelId = channelId,
            parentId = parentId,
            includingTags = includingTags,
            excludingTags = excludingTags,
            isFilterByParentId = isFilterByParentId,
            isDeleted = isDeleted,
            sortOption = if (stackFromEnd) AmityMessageQuerySortOption.LAST_CREATED else AmityMessageQuerySortOption.FIRST_CREATED,
            type = type,
            aroundMessageId = null
        ).toV2()
    }
}
