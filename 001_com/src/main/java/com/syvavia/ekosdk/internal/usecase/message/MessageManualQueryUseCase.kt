package com.syvavia.ekosdk.internal.usecase.message

import com.elvivik.socialcloud.sdk.api.chat.message.query.AmityMessageQuerySortOption
import com.elvivik.socialcloud.sdk.chat.data.message.MessageRepository
import com.elvivik.socialcloud.sdk.chat.domain.message.MessageComposerUseCase
import com.elvivik.socialcloud.sdk.chat.domain.message.SubChannelIdResolver
import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import io.reactivex.rxjava3.core.Flowable

/**
 * The stored messages of a query that were loaded ([ids], in that order), again after each change.
 * Once nothing more is to load, messages that came in since then follow them.
 */
internal class MessageManualQueryUseCase {
    fun execute(
        channelId: String,
        parentId: String?,
        isFilterByParentId: Boolean,
        isDeleted: Boolean?,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        type: AmityMessage.DataType?,
        ids: List<String>,
        hasMore: Boolean
    ): Flowable<List<AmityMessage>> = Flowable.defer {
        MessageRepository().observeMessages(
            SubChannelIdResolver.resolve(channelId), isFilterByParentId, parentId, includingTags, excludingTags, isDeleted, type?.apiKey,
            AmityMessageQuerySortOption.FIRST_CREATED
        ).map { messages ->
            val loaded = messages.filter { it.getMessageId() in ids }.sortedBy { ids.indexOf(it.getMessageId()) }
            val composer = MessageComposerUseCase()
            (if (hasMore) loaded else loaded + messages.filter { it.getMessageId() !in ids }).map(composer::execute)
        }
    }
}
