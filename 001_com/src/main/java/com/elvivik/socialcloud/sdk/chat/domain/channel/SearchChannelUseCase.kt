/*
 * Runs a channel search through a new ChannelRepository and maps each returned entity to an
 * AmityChannel with ChannelComposerUseCase, emitting the whole result as one Single list.
 */
package com.elvivik.socialcloud.sdk.chat.domain.channel

import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRepository
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel

import io.reactivex.rxjava3.core.Single

class SearchChannelUseCase {
    fun execute(
        query: String? = null,
        exactMatch: Boolean? = null,
        isMemberOnly: Boolean? = null,
        types: List<AmityChannel.Type> = emptyList(),
        tags: List<String> = emptyList(),
        sortBy: String? = null,
        orderBy: String? = null,
        limit: Int? = null,
        token: String? = null
    ): Single<List<AmityChannel>> {
        // Empty type or tag lists are sent as null rather than as empty lists, and types are sent
        // by their apiKey values.
        return ChannelRepository().searchChannels(
            query, exactMatch, isMemberOnly,
            if (types.isEmpty()) null else types.map { it.apiKey },
            if (tags.isEmpty()) null else tags,
            sortBy, orderBy, limit, token
        )
            .map { entities ->
                entities.map {
                    ChannelComposerUseCase().execute(it)
                }
            }

    }
}
