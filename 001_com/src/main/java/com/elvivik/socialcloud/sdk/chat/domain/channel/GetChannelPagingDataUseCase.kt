/*
 * Pages channels for the given filters from the repository and fills in each channel's avatar as
 * pages pass through.
 */
package com.elvivik.socialcloud.sdk.chat.domain.channel

import androidx.paging.PagingData
import androidx.paging.map
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRepository
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelFilter
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelSortBy
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import io.reactivex.rxjava3.core.Flowable

class GetChannelPagingDataUseCase {

    /**
     * Parameters pass unchanged, but isDeleted moves from first to fifth place in the repository's
     * order. Each item of every PagingData goes through ChannelComposerUseCase, which sets the
     * avatar from the stored file when one exists.
     */
    fun execute(
        isDeleted: Boolean?,
        types: Set<AmityChannel.Type>,
        filter: AmityChannelFilter,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        excludeArchived: Boolean,
        keyword: String?,
        sortBy: AmityChannelSortBy
    ): Flowable<PagingData<AmityChannel>> =
        ChannelRepository()
            .getChannelPagingData(types, filter, includingTags, excludingTags, isDeleted, excludeArchived, keyword, sortBy)
            .map { data -> data.map { ChannelComposerUseCase().execute(it) } }
}
