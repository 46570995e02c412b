/*
 * Builds a Room paging source over stored channels, filtered by channel type, channel filter,
 * included and excluded tags, deletion and archive state. getChannelPagingSource wraps those arguments in
 * ChannelKeyCreator and passes the SQL from the inherited generateQueryStreamSQL to
 * queryPagingData. Room implements queryPagingData and reruns it when channels, paging ids or
 * archives change.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel.paging

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxremotemediator.AmityPagingDao
import co.amity.rxremotemediator.AmityPagingId
import com.elvivik.socialcloud.sdk.chat.data.channel.archive.ChannelArchiveEntity
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelFilter
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelSortBy
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.syvavia.ekosdk.internal.EkoChannelEntity
import com.syvavia.ekosdk.internal.data.AmityNonce
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagingDao

@Dao
internal interface ChannelPagingDao : DynamicQueryStreamPagingDao<EkoChannelEntity> {
    @RawQuery(observedEntities = [EkoChannelEntity::class, AmityPagingId::class, ChannelArchiveEntity::class])
    fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, EkoChannelEntity>

    fun getChannelPagingSource(
        types: Set<AmityChannel.Type>,
        filter: AmityChannelFilter,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        isDeleted: Boolean?,
        excludeArchived: Boolean,
        keyword: String?,
        sortBy: AmityChannelSortBy,
    ): PagingSource<Int, EkoChannelEntity> {
        // Channels are keyed by channelId alone, with no extra key columns, and descending
        // lastActivity (or lastMessageAt) order puts the most recently active channels first.
        return queryPagingData(
            generateQueryStreamSQL(
                tableName = "channel",
                primaryKeyColumnName = "channelId",
                dynamicQueryStreamKeyCreator = ChannelKeyCreator(
                    types,
                    filter,
                    includingTags,
                    excludingTags,
                    isDeleted,
                    excludeArchived,
                    keyword,
                    sortBy,
                ),
                nonce = AmityNonce.CHANNEL_LIST,
                order = AmityPagingDao.Order.DESC,
                sortColumn = if (sortBy == AmityChannelSortBy.LAST_MESSAGE) "lastMessageAt" else "lastActivity",
            )
        )
    }

}
