package com.elvivik.socialcloud.sdk.chat.domain.message

import com.elvivik.socialcloud.sdk.chat.data.message.MessageRepository
import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessage

import io.reactivex.rxjava3.core.Single

/**
 * Use case to search messages, optionally within a specific channel or message feed.
 */
class SearchMessageUseCase {

    /**
     * Executes the message search.
     *
     * @param query The search query text.
     * @param exactMatch Whether to perform an exact match search.
     * @param channelId Optional ID of the channel to search within.
     * @param messageFeedId Optional ID of the message feed to search within.
     * @param userIds Optional list of user IDs to filter by.
     * @param tags Optional list of tags to filter by.
     * @param types Optional list of message types to filter by.
     * @param sortBy Optional field to sort by.
     * @param orderBy Optional order direction.
     * @param limit Maximum number of results to return.
     * @param token Pagination token.
     * @return A [Single] containing a list of [AmityMessage].
     */
    fun execute(
        query: String,
        exactMatch: Boolean? = null,
        channelId: String? = null,
        messageFeedId: String? = null,
        userIds: List<String> = emptyList(),
        tags: List<String> = emptyList(),
        types: List<AmityMessage.DataType> = emptyList(),
        sortBy: String? = null,
        orderBy: String? = null,
        limit: Int? = null,
        token: String? = null,
    ): Single<List<AmityMessage>> {
        val repository = MessageRepository()
        // Empty filter lists are sent as null, so the repository gets an absent filter rather than
        // an empty one. Types are sent as their apiKey strings. Each result list gets its own
        // composer with channel info enabled, so its caches are shared only among the messages of
        // that one list.
        return repository.searchMessages(
            query = query,
            exactMatch = exactMatch,
            channelId = channelId,
            messageFeedId = messageFeedId,
            userIds = userIds.takeIf { it.isNotEmpty() },
            tags = tags.takeIf { it.isNotEmpty() },
            types = types.takeIf { it.isNotEmpty() }?.map { it.apiKey },
            sortBy = sortBy,
            orderBy = orderBy,
            limit = limit,
            token = token
        ).map { list ->
            list.map { message ->
                MessageComposerUseCase(composeChannelInfo = true).execute(message)
            }
        }
    }
}
