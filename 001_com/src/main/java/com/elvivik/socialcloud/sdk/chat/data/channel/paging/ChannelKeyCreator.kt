/*
 * Builds two views of one channel query from the same constructor arguments. toMap gives the map
 * that identifies the query, and getFilterQuery gives a SQL condition over the channel table. A
 * mediator and a reader built with equal arguments therefore agree on both. The query's tags come
 * in as AmityTags and its types as a set, and both are turned into sorted lists or SQL arrays.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel.paging

import com.elvivik.socialcloud.sdk.core.data.session.SessionLocalDataStore
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelFilter
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelSortBy
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.syvavia.ekosdk.internal.keycreator.toSqlArray

/**
 * Identifies one channel query and narrows stored channels to it as the latest-channel query does:
 * types (none means every type), the current user's membership, tags, deletion and archive state.
 * The keyword is matched by the server only.
 */
internal class ChannelKeyCreator(
    private val types: Set<AmityChannel.Type>,
    private val filter: AmityChannelFilter,
    private val includingTags: AmityTags,
    private val excludingTags: AmityTags,
    private val isDeleted: Boolean?,
    private val excludeArchived: Boolean,
    private val keyword: String?,
    private val sortBy: AmityChannelSortBy,
) : DynamicQueryStreamKeyCreator {

    /**
     * Lists are sorted so the same types or tags in another order give an equal map; for example,
     * tags [b, a] and [a, b] match. A null isDeleted becomes the text null and a null keyword
     * becomes an empty string, so no value in the map is null, and a null keyword and an empty
     * keyword give equal maps.
     */
    override fun toMap(): Map<String, Any> = mapOf(
        "types" to types.map { it.apiKey }.sorted(),
        "filter" to filter.apiKey,
        "includingTags" to includingTags.get().sorted(),
        "excludingTags" to excludingTags.get().sorted(),
        "isDeleted" to (isDeleted?.toString() ?: "null"),
        "excludeArchived" to excludeArchived,
        "keyword" to (keyword ?: ""),
        "sortBy" to sortBy.apiKey,
    )

    override fun getFilterQuery(): String {
        // The membership clause looks up rows for whichever account is active when this runs, so
        // the same creator can select different channels after an account change.
        val userId = SessionLocalDataStore().getCurrentAccount()?.userId ?: ""
        // Clauses are joined with and, and absent filters drop out as null. With no types, no
        // memberships, no tags, isDeleted null and excludeArchived false, only channel.channelId
        // is not null remains. With isDeleted true the query adds channel.isDeleted = 1.
        return listOfNotNull(
            "channel.channelId is not null",
            types.takeIf { it.isNotEmpty() }?.let { "channel.channelType in (${it.map { t -> t.apiKey }.toSqlArray()})" },
            filter.memberships.takeIf { it.isNotEmpty() }?.let {
                "channel.channelId in (SELECT channelId from channel_membership where membership in (${it.toSqlArray()}) and userId in (${listOf(userId).toSqlArray()}))"
            },
            includingTags.get().takeIf { it.isNotEmpty() }?.let {
                "channel.channelId in (SELECT channelId from channel_tag where tagName in (${it.toSqlArray()}))"
            },
            excludingTags.get().takeIf { it.isNotEmpty() }?.let {
                "channel.channelId not in (SELECT channelId from channel_tag where tagName in (${it.toSqlArray()}))"
            },
            isDeleted?.let { "channel.isDeleted = ${if (it) 1 else 0}" },
            "channel.channelId not in (SELECT channelId from channel_archive)".takeIf { excludeArchived },
        ).joinToString(" and ")
    }
}
