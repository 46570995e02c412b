package com.elvivik.socialcloud.sdk.chat.data.message.paging

import com.elvivik.socialcloud.sdk.api.chat.message.query.AmityMessageQuerySortOption
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.syvavia.ekosdk.internal.keycreator.toSqlArray

/**
 * Identifies one message query and narrows stored messages to it: the sub-channel, the parent
 * (when filtered by parent; none means top-level messages), any of the included tags, none of the
 * excluded ones, deletion and data type. A query around a message is its own query, by [trxId].
 */
internal class MessageKeyCreator(
    private val subChannelId: String,
    private val isFilterByParentId: Boolean,
    private val parentId: String?,
    private val includingTags: AmityTags,
    private val excludingTags: AmityTags,
    private val isDeleted: Boolean?,
    private val sortOption: AmityMessageQuerySortOption,
    private val type: String?,
    private val aroundMessageId: String?,
    private val trxId: String?,
) : DynamicQueryStreamKeyCreator {

    override fun toMap(): Map<String, Any> = mapOf(
        "subChannelId" to subChannelId,
        "isFilterByParentId" to isFilterByParentId,
        "parentId" to (parentId ?: ""),
        "includingTags" to includingTags.get().sorted(),
        "excludingTags" to excludingTags.get().sorted(),
        "isDeleted" to (isDeleted?.toString() ?: "null"),
        "sortOption" to sortOption.apiKey,
        "type" to (type ?: ""),
        "aroundMessageId" to (aroundMessageId ?: ""),
        "trxId" to (trxId ?: ""),
    )

    override fun getFilterQuery(): String = listOfNotNull(
        "message.subChannelId in (${listOf(subChannelId).toSqlArray()})",
        if (!isFilterByParentId) null
        else parentId?.let { "message.parentId in (${listOf(it).toSqlArray()})" } ?: "message.parentId is null",
        includingTags.get().takeIf { it.isNotEmpty() }?.let { tags -> "(" + tags.joinToString(" or ") { "message.tags like ${tagPattern(it)}" } + ")" },
        excludingTags.get().takeIf { it.isNotEmpty() }?.let { tags -> tags.joinToString(" and ") { "message.tags not like ${tagPattern(it)}" } },
        isDeleted?.let { "message.isDeleted = ${if (it) 1 else 0}" },
        type?.let { "message.dataType in (${listOf(it).toSqlArray()})" },
    ).joinToString(" and ")

    /**
     * Tags are stored as a JSON array of strings, so a tag matches as its quoted text.
     */
    private fun tagPattern(tag: String): String = listOf("%\"$tag\"%").toSqlArray()
}
