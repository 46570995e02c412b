/*
 * Holds the filter fields shared by every channel query and turns them into a paged stream.
 * Subclasses supply a fixed type set and their own values. query() passes all eight values, in
 * constructor order, to the paging use case.
 */
package com.elvivik.socialcloud.sdk.api.chat.channel.query

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.chat.domain.channel.GetChannelPagingDataUseCase
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelFilter
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelSortBy
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import io.reactivex.rxjava3.core.Flowable

abstract class AmityChannelQuery(
    private val isDeleted: Boolean?,
    private val types: Set<AmityChannel.Type>,
    private val filter: AmityChannelFilter,
    private val includingTags: AmityTags,
    private val excludingTags: AmityTags,
    private val excludeArchived: Boolean = false,
    private val keyword: String? = null,
    private val sortBy: AmityChannelSortBy = AmityChannelSortBy.LAST_ACTIVITY,
) {
    /**
     * Creates a new use case on each call, so every call returns its own Flowable; nothing is
     * cached in this method.
     */
    fun query(): Flowable<PagingData<AmityChannel>> =
        GetChannelPagingDataUseCase().execute(
            isDeleted,
            types,
            filter,
            includingTags,
            excludingTags,
            excludeArchived,
            keyword,
            sortBy
        )
}
