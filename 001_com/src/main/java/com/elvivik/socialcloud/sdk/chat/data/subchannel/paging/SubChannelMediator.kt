/*
 * Pages a channel's sub-channels from the server into local storage through the shared
 * dynamic-query-stream mediator. The channel id, the main sub-channel flag and the deleted flag go
 * both to every server request and to the key creator. Stored pages and the local filter therefore
 * describe the same query. NONCE tags this query's paging rows, and the same value must be read
 * back by SubChannelPagingDao.
 */
package com.elvivik.socialcloud.sdk.chat.data.subchannel.paging

import co.amity.rxbridge.toRx2
import com.elvivik.socialcloud.sdk.chat.data.message.MessageQueryPersister
import com.elvivik.socialcloud.sdk.chat.data.subchannel.SubChannelLocalDataStore
import com.elvivik.socialcloud.sdk.chat.data.subchannel.SubChannelModelMapper
import com.elvivik.socialcloud.sdk.chat.data.subchannel.SubChannelRemoteDataStore
import com.elvivik.socialcloud.sdk.chat.subchannel.AmitySubChannel
import com.syvavia.ekosdk.internal.SubChannelEntity
import com.syvavia.ekosdk.internal.api.dto.MessageQueryDto
import com.syvavia.ekosdk.internal.mediator.DynamicQueryStreamMediator
import com.syvavia.ekosdk.internal.token.DynamicQueryStreamQueryToken
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Pages the sub-channels of a channel from the server; a sub-channel stored later that matches
 * is taken in ahead of the pages.
 */
internal class SubChannelMediator(
    private val channelId: String,
    private val excludeMainSubChannel: Boolean,
    private val isDeleted: Boolean,
) : DynamicQueryStreamMediator<SubChannelEntity, MessageQueryDto, AmitySubChannel>(
    NONCE,
    SubChannelKeyCreator(channelId, excludeMainSubChannel, isDeleted)
) {

    /**
     * Reads through the local store with the same key creator and nonce as the paging rows. Each
     * entity is mapped to the public sub-channel model, and the stream is bridged to RxJava 2 for
     * the base class.
     */
    override fun provideReactorPublisher(): Flowable<AmitySubChannel> =
        SubChannelLocalDataStore().getLatestSubChannel(dynamicQueryStreamKeyCreator, nonce).map(SubChannelModelMapper()::map).toRx2()

    /**
     * First page: the page size is given and the token is null.
     */
    override fun getFirstPageRequest(pageSize: Int): Single<MessageQueryDto> =
        SubChannelRemoteDataStore().querySubChannels(channelId, excludeMainSubChannel, isDeleted, pageSize, null).toRx2()

    /**
     * Later pages: the token is given and the page size is null, so the server's paging token
     * alone picks the page.
     */
    override fun getFetchByTokenRequest(token: String): Single<MessageQueryDto> =
        SubChannelRemoteDataStore().querySubChannels(channelId, excludeMainSubChannel, isDeleted, null, token).toRx2()

    /**
     * The whole response goes to the message query persister, which saves all that the response
     * carries.
     */
    override fun persistResponse(dto: MessageQueryDto): Completable = MessageQueryPersister().persist(dto).toRx2()

    /**
     * Keeps the next and previous tokens, either of which is null at an end of the list, together
     * with this page's sub-channel ids in response order, under this query's key.
     */
    override fun convertResponseToQueryToken(dto: MessageQueryDto): DynamicQueryStreamQueryToken =
        DynamicQueryStreamQueryToken(dynamicQueryStreamKeyCreator, dto.paging?.next, dto.paging?.previous, dto.subChannels.map { it.subChannelId })

    companion object {
        // SubChannelPagingDao reads rows with this same value, so the two must stay equal.
        const val NONCE = 132
    }
}
