/*
 * Produces a paged message stream for one sub-channel. The given id is resolved, the repository
 * query is built with the filters, and each page goes through MessagePagingMapper so that every
 * message is composed before it reaches the subscriber.
 */
package com.syvavia.ekosdk.internal.usecase.message

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.api.chat.message.query.AmityMessageQuerySortOption
import com.elvivik.socialcloud.sdk.chat.data.message.MessageRepository
import com.elvivik.socialcloud.sdk.chat.domain.message.SubChannelIdResolver
import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import io.reactivex.rxjava3.core.Flowable

class GetMessagePagingDataUseCase {
    fun execute(
        subChannelId: String,
        parentId: String?,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        isFilterByParentId: Boolean,
        isDeleted: Boolean?,
        sortOption: AmityMessageQuerySortOption,
        type: AmityMessage.DataType?,
        aroundMessageId: String?
    ): Flowable<PagingData<AmityMessage>> {
        // defer waits until subscription to resolve the id and create the repository, so each
        // subscriber gets its own resolution.
        return Flowable.defer {
            SubChannelIdResolver.resolve(subChannelId).let {
                // The repository takes the arguments in a different order from execute:
                // isFilterByParentId comes first, and aroundMessageId comes before sortOption.
                MessageRepository()
                    .getMessagePagingData(
                        it,
                        isFilterByParentId,
                        parentId,
                        includingTags,
                        excludingTags,
                        isDeleted,
                        aroundMessageId,
                        sortOption,
                        type
                    )
                    .map(MessagePagingMapper)
            }
        }
    }
}
