/*
 * Asks the message repository for the first page of a channel query and returns a
 * CommentLoadResult, whose token GetMessagePagedListUseCase keeps for the next page.
 */
package com.syvavia.ekosdk.internal.usecase.message

import com.elvivik.socialcloud.sdk.api.chat.message.query.AmityMessageQuerySortOption
import com.elvivik.socialcloud.sdk.chat.data.message.MessageRepository
import com.elvivik.socialcloud.sdk.chat.domain.message.SubChannelIdResolver
import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.syvavia.ekosdk.internal.repository.comment.CommentLoadResult
import io.reactivex.rxjava3.core.Single

/**
 * Fetches and stores the first [limit] messages of a query; stackFromEnd starts at the newest.
 */
internal class MessageManualFirstPageLoadUseCase {
    fun execute(
        channelId: String,
        stackFromEnd: Boolean,
        parentId: String?,
        isFilterByParentId: Boolean,
        isDeleted: Boolean?,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        type: AmityMessage.DataType?,
        limit: Int
    ): Single<CommentLoadResult> = Single.defer {
        // Deferred, so the sub-channel id is resolved and the request built only on subscription;
        // stackFromEnd true maps to LAST_CREATED, false to FIRST_CREATED, matching the DESC or ASC
        // order of the local query.
        MessageRepository().loadFirstPageMessages(
            SubChannelIdResolver.resolve(channelId),
            if (stackFromEnd) AmityMessageQuerySortOption.LAST_CREATED else AmityMessageQuerySortOption.FIRST_CREATED,
            parentId, isFilterByParentId, isDeleted, includingTags, excludingTags, type?.apiKey, limit
        )
    }
}
