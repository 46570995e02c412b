/*
 * Sends the sub-channel calls to the server. Each method gets SubChannelApi from AmityHttpClient
 * as a Single and flatMaps into the request, so the request is made only on subscription.
 */
package com.elvivik.socialcloud.sdk.chat.data.subchannel

import com.syvavia.ekosdk.internal.api.AmityHttpClient
import com.syvavia.ekosdk.internal.api.dto.MessageQueryDto
import io.reactivex.rxjava3.core.Single

internal class SubChannelRemoteDataStore {

    /**
     * This is a getter, so every call asks AmityHttpClient for a new Single.
     */
    private val api get() = AmityHttpClient.get(SubChannelApi::class)

    fun createSubChannel(channelId: String, displayName: String): Single<MessageQueryDto> =
        api.flatMap { it.createSubChannel(channelId, SubChannelRequest(displayName)) }

    fun getSubChannel(subChannelId: String): Single<MessageQueryDto> = api.flatMap { it.getSubChannel(subChannelId) }

    fun updateSubChannel(subChannelId: String, displayName: String): Single<MessageQueryDto> =
        api.flatMap { it.updateSubChannel(subChannelId, SubChannelRequest(displayName)) }

    /**
     * hardDelete is sent as the permanent query parameter.
     */
    fun deleteSubChannel(subChannelId: String, hardDelete: Boolean): Single<MessageQueryDto> =
        api.flatMap { it.deleteSubChannel(subChannelId, hardDelete) }

    /**
     * excludeMainSubChannel is sent as excludeDefaultMessageFeed. A null limit or token is left
     * out.
     */
    fun querySubChannels(channelId: String, excludeMainSubChannel: Boolean, isDeleted: Boolean, limit: Int?, token: String?): Single<MessageQueryDto> =
        api.flatMap { it.querySubChannels(channelId, excludeMainSubChannel, isDeleted, limit, token) }
}
