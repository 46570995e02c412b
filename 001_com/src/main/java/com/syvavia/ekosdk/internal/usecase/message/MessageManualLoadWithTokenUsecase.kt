/*
 * Asks the message repository for a later page of a channel query by token and returns its
 * CommentLoadResult, whose token leads to the page after.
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
 * Fetches and stores the page of a query after the one that gave [token].
 */
internal class MessageManualLoadWithTokenUsecase {
    /**
     * Takes the same query arguments as the first-page loader; no limit is passed here.
     */
    fun execute(
        channelId: String,
        stackFromEnd: Boolean,
        parentId: String?,
        isFilterByParentId: Boolean,
        isDeleted: Boolean?,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        type: AmityMessage.DataType?,
        token: String
    ): Single<CommentLoadResult> = Single.defer {
        // Deferred, so the sub-channel id is resolved only on subscription; the sort option must
        // follow the same stackFromEnd as the first page for the token to continue it.
        MessageRepository().loadMessages(
            SubChannelIdResolver.resolve(channelId),
            if (stackFromEnd) AmityMessageQuerySortOption.LAST_CREATED else AmityMessageQuerySortOption.FIRST_CREATED,
            parentId, isFilterByParentId, isDeleted, includingTags, excludingTags, type?.apiKey, token
        )
    }
}
