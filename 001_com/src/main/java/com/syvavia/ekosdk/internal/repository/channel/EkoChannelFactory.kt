/*
 * Builds a paged data source of the current user's channels, filtered by type, tags, memberships
 * and deletion state. The DAO and the filter's memberships are read once at construction.
 * getDataSource asks the DAO for entities through getDataSourceEntity and maps each one through
 * ChannelComposerFunction into an AmityChannel.
 */
package com.syvavia.ekosdk.internal.repository.channel

import androidx.paging.DataSource

import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelFilter
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelSortOption
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelComposerFunction
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.syvavia.ekosdk.internal.EkoChannelEntity
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.dao.EkoChannelDao

/**
 * To be removed with pagedlist
 */
@Deprecated("To be removed with pagedlist")
internal class EkoChannelFactory(
    private val isDeleted: Boolean?,
    private val types: Set<AmityChannel.Type>,
    filter: AmityChannelFilter,
    private val includingTags: AmityTags,
    private val excludingTags: AmityTags,
    val sortBy: AmityChannelSortOption
) {
    private val channelDao: EkoChannelDao = UserDatabase.get().channelDao()
    private val memberships: List<String> = filter.memberships

    /**
     * The value is returned as given, so null stays null here and is passed to the DAO unchanged.
     */
    fun isDeleted(): Boolean? {
        return isDeleted
    }

    fun getDataSource(): DataSource.Factory<Int, AmityChannel> {
        return getDataSourceEntity().map(
            ChannelComposerFunction()
        )
    }

    /**
     * For example, an empty set yields the apiKey of every Type value, while a set holding one
     * type yields a one-element array.
     */
    fun getChannelType(): Array<String> {
        // an empty type set means all channel types
        return (if (types.isEmpty()) AmityChannel.Type.values().toSet() else types)
            .map {
                it.apiKey
            }.toTypedArray()
    }

    private fun getDataSourceEntity(): DataSource.Factory<Int, EkoChannelEntity?> {
        // The user id is read each time this runs, so the query uses whoever is logged in when the
        // factory is built.
        return channelDao.getDataSource(
            AmityCoreClient.getUserId(),
            getChannelType(),
            includingTags,
            excludingTags,
            memberships,
            isDeleted
        )
    }
}
