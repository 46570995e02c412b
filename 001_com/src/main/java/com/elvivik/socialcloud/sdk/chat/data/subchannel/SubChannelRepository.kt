/*
 * Sub-channel data for the app, built on AmityObjectRepository. Single-object reads use its four
 * overrides: fetch and save, cache query, cache observation and mapper. Writes go to the server
 * first, and the answer is then stored through MessageQueryPersister. Paged lists combine
 * SubChannelMediator for server pages with the local paging source, and both are built from the
 * same query arguments.
 */
package com.elvivik.socialcloud.sdk.chat.data.subchannel

import androidx.paging.PagingConfig
import androidx.paging.PagingData
import co.amity.rxbridge.toRx3
import com.elvivik.socialcloud.sdk.chat.data.message.MessageQueryPersister
import com.elvivik.socialcloud.sdk.chat.data.subchannel.paging.SubChannelMediator
import com.elvivik.socialcloud.sdk.chat.subchannel.AmitySubChannel
import com.elvivik.socialcloud.sdk.common.AmityObjectRepository
import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.syvavia.ekosdk.internal.SubChannelEntity
import com.syvavia.ekosdk.internal.api.dto.MessageQueryDto
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagerCreator
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single

/**
 * Sub-channels: server calls, stored copies and their models.
 */
internal class SubChannelRepository : AmityObjectRepository<SubChannelEntity, AmitySubChannel>() {

    /**
     * The whole answer is stored, including any users, files and messages it carries alongside the
     * sub-channel.
     */
    override fun fetchAndSave(objectId: String): Completable =
        SubChannelRemoteDataStore().getSubChannel(objectId).flatMapCompletable(MessageQueryPersister()::persist)

    override fun queryFromCache(objectId: String): SubChannelEntity? = SubChannelLocalDataStore().getSubChannel(objectId)

    override fun mapper(): ModelMapper<SubChannelEntity, AmitySubChannel> = SubChannelModelMapper()

    /**
     * Emits only once the sub-channel is stored, and again on each change.
     */
    override fun observeFromCache(objectId: String): Flowable<SubChannelEntity> = SubChannelLocalDataStore().observeSubChannel(objectId)

    /**
     * The new sub-channel is stored first and then read back as a model.
     */
    fun createSubChannel(channelId: String, displayName: String): Single<AmitySubChannel> =
        SubChannelRemoteDataStore().createSubChannel(channelId, displayName).flatMap(::persistAndReturn)

    /**
     * No model is returned; observers of the sub-channel see the stored change.
     */
    fun updateSubChannel(subChannelId: String, displayName: String): Completable =
        SubChannelRemoteDataStore().updateSubChannel(subChannelId, displayName).flatMapCompletable(MessageQueryPersister()::persist)

    /**
     * A hard delete also removes the stored sub-channel; a soft one stores it as deleted.
     */
    fun deleteSubChannel(subChannelId: String, hardDelete: Boolean): Completable =
        SubChannelRemoteDataStore().deleteSubChannel(subChannelId, hardDelete).flatMapCompletable { dto ->
            if (hardDelete) SubChannelLocalDataStore().hardDelete(subChannelId) else MessageQueryPersister().persist(dto)
        }

    /**
     * Pages hold 20 items, and the first load is also 20, without placeholders. localSource is a
     * lambda so that Paging can create a new PagingSource after the old one is invalidated.
     */
    fun getSubChannelPagingData(channelId: String, excludeMainSubChannel: Boolean, isDeleted: Boolean): Flowable<PagingData<AmitySubChannel>> =
        DynamicQueryStreamPagerCreator(
            PagingConfig(pageSize = PAGE_SIZE, enablePlaceholders = false, initialLoadSize = PAGE_SIZE),
            mediator = SubChannelMediator(channelId, excludeMainSubChannel, isDeleted),
            localSource = { SubChannelLocalDataStore().getSubChannelPagingSource(channelId, excludeMainSubChannel, isDeleted) },
            mapper = SubChannelModelMapper()
        ).create().toRx3()

    /**
     * andThen reads only after the store completes, so the read sees the new row.
     */
    private fun persistAndReturn(dto: MessageQueryDto): Single<AmitySubChannel> =
        MessageQueryPersister().persist(dto).andThen(Single.fromCallable {
            // The first sub-channel of the answer is returned. If the answer has none, first()
            // throws and the Single fails with that error.
            mapper().map(SubChannelLocalDataStore().getSubChannel(dto.subChannels.first().subChannelId)!!)
        })

    private companion object {
        // Used as both the page size and the initial load size.
        const val PAGE_SIZE = 20
    }
}
