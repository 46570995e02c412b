/*
 * Builds channel streams and channel operations for the chat SDK by combining socket requests with
 * the local user database. Write operations (create, join, update) send a request through
 * EkoSocket, and observations read from the channel DAO. Both then pass every channel entity
 * through the same two steps: attachDataToChannel looks up its avatar file locally, and
 * mapToExternalModel turns it into an AmityChannel. Paged lists come in two forms, a PagedList
 * with a boundary callback and a Paging 3 Pager with a remote mediator, and both use the same page
 * size. Membership changes after leaving or being banned are written straight to the channel
 * membership table.
 */
package com.syvavia.ekosdk.internal.repository.channel

import androidx.annotation.WorkerThread
import androidx.arch.core.util.Function
import androidx.paging.ExperimentalPagingApi
import androidx.paging.PagedList
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingDataTransforms
import androidx.paging.rxjava2.PagingRx

import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelCreator
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelFilter
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelSortOption
import com.elvivik.socialcloud.sdk.chat.channel.ChannelCreateOption
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.chat.member.AmityMembershipType
import com.elvivik.socialcloud.sdk.socket.AmitySocketException
import com.elvivik.socialcloud.sdk.socket.model.SocketResponse
import com.syvavia.ekosdk.EkoObjectRepository
import com.syvavia.ekosdk.internal.EkoChannelEntity
import com.syvavia.ekosdk.internal.api.EkoSocket
import com.syvavia.ekosdk.internal.api.socket.call.Call
import com.syvavia.ekosdk.internal.api.socket.call.ChannelAndMemberSingleConverter
import com.syvavia.ekosdk.internal.api.socket.call.ChannelQueryConverter
import com.syvavia.ekosdk.internal.api.socket.call.OldChannelAndMemberSingleConverter
import com.syvavia.ekosdk.internal.api.socket.call.ResponseConverter
import com.syvavia.ekosdk.internal.api.socket.request.ChannelUpdateRequest
import com.syvavia.ekosdk.internal.api.socket.request.CreateChannelRequest
import com.syvavia.ekosdk.internal.api.socket.request.CreateConversationRequest
import com.syvavia.ekosdk.internal.api.socket.request.CreateConversationWithUserIdsRequest
import com.syvavia.ekosdk.internal.api.socket.request.GetChannelRequest
import com.syvavia.ekosdk.internal.api.socket.request.JoinChannelRequest
import com.syvavia.ekosdk.internal.api.socket.request.LeaveChannelRequest
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.boundarycallback.EkoChannelBoundaryCallback
import com.syvavia.ekosdk.internal.mapper.EkoChannelMapper

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

import java.io.IOException
import java.util.concurrent.Executors

import timber.log.Timber

internal class ChannelRepository : EkoObjectRepository() {

    companion object {
        private val TAG = ChannelRepository::class.java.name
        /**
         * Two separate single-thread executors let the attach and map stages of
         * getChannelPagingData each run serially off the caller's thread, one after the other.
         */
        private val attachExecutor = Executors.newSingleThreadExecutor()
        private val mapExecutor = Executors.newSingleThreadExecutor()
    }

    /**
     * One page size of 15 is shared by the boundary callback in getChannelPagingData's sibling and
     * by the PagingConfig, so both paging paths request the same number of items.
     */
    private fun getDefaultPageSize(): Int = 15

    fun getChannelPagedList(
        isDeleted: Boolean?, types: Set<AmityChannel.Type>,
        filter: AmityChannelFilter,
        includingTags: AmityTags, excludingTags: AmityTags, sortBy: AmityChannelSortOption
    )
            : Flowable<PagedList<AmityChannel>> {
        val channelFactory =
            EkoChannelFactory(isDeleted, types, filter, includingTags, excludingTags, sortBy)
        // A new subject is created on each call, so every list gets its own; nothing in this file
        // emits on it, and it is only handed to the boundary callback.
        val delaySubject: PublishSubject<Boolean> = PublishSubject.create()
        val channelBoundaryCallback = EkoChannelBoundaryCallback(
                channelFactory.channelType, filter, isDeleted, includingTags,
                excludingTags, getDefaultPageSize(), delaySubject)
        // The boundary callback is also used as the map function over the data source factory, so
        // every entity the local source loads passes through it before reaching the list.
        val factoryTransform =
            channelFactory.getDataSource(this).map(channelBoundaryCallback)

        // The inherited helper combines the mapped factory and the same callback, so loads at the
        // list edges reach the callback that produced the factory transform.
        return createRxCollectionWithBoundaryCallback(factoryTransform,
            channelBoundaryCallback)

    }

    @ExperimentalPagingApi
    fun getChannelPagingData(
        isDeleted: Boolean?, types: Set<AmityChannel.Type>,
        filter: AmityChannelFilter,
        includingTags: AmityTags, excludingTags: AmityTags, sortBy: AmityChannelSortOption
    )
        : Flowable<PagingData<AmityChannel>> {
        val channelFactory =
            EkoChannelFactory(isDeleted, types, filter, includingTags, excludingTags, sortBy)
        val pagingConfig = PagingConfig(pageSize = getDefaultPageSize(), enablePlaceholders = false)
        // Pages are read from the local paging source, and the remote mediator fills the database
        // using the stored query tokens. The mediator gets only the types, filter and including
        // tags, while the local source gets every parameter.
        val pager = Pager(
            config = pagingConfig,
            remoteMediator = ChannelRxRemoteMediator(types.toList(), filter, includingTags, UserDatabase.get().channelQueryTokenDao()),
            pagingSourceFactory = { channelFactory.getPagingSource() }
        )

        // Each PagingData is transformed twice in order: attach first, then map. The mapper
        // therefore receives entities that already carry their avatar file.
        return PagingRx.getFlowable(pager).map {
            PagingDataTransforms.map(it, attachExecutor) { channel -> attachDataToChannel(channel) }.let { pagingData ->
                PagingDataTransforms.map(pagingData, mapExecutor) { channel -> mapToExternalModel(channel) }
            }
        }
    }


    /**
     * Same request as createChannelWithChannelId except that channelId is left unset; the creation
     * type is sent as its apiKey.
     */
    fun createChannel(creationType: AmityChannelCreator.CreationType, option: ChannelCreateOption): Single<AmityChannel> {
        return EkoSocket
            .call(
                Call.create(CreateChannelRequest(
                    channelType = creationType.apiKey,
                    displayName = option.displayName,
                    tags = option.tags,
                    avatarFileId = option.avatarFileId,
                    metadata = option.metadata,
                    userIds = option.userIds
                ), ChannelAndMemberSingleConverter())
            )
            .map(::attachDataToChannel)
            .map(::mapToExternalModel)
    }

    fun createChannelWithChannelId(channelId: String, creationType: AmityChannelCreator.CreationType, option: ChannelCreateOption): Single<AmityChannel> {
        return EkoSocket
            .call(
                Call.create(CreateChannelRequest(
                    channelId = channelId,
                    channelType = creationType.apiKey,
                    displayName = option.displayName,
                    tags = option.tags,
                    avatarFileId = option.avatarFileId,
                    metadata = option.metadata,
                    userIds = option.userIds
                ), ChannelAndMemberSingleConverter())
            )
            .map(::attachDataToChannel)
            .map(::mapToExternalModel)
    }

    /**
     * Unlike the other creators, this one passes a single userId positionally and decodes the
     * reply with the older channel-and-member converter.
     */
    fun createConversation(option: ChannelCreateOption, userId: String): Single<AmityChannel> {
        return EkoSocket
            .call(
                Call.create(CreateConversationRequest(
                    option.displayName,
                    option.avatarFileId,
                    userId,
                    option.tags,
                    option.metadata), OldChannelAndMemberSingleConverter())
            )
            .map(::attachDataToChannel)
            .map(::mapToExternalModel)
    }

    /**
     * isDistinct is forwarded unchanged in the request; the reply goes through the same
     * attach-then-map pipeline as createChannel.
     */
    fun createConversationWithUserIds(
        isDistinct: Boolean,
        option: ChannelCreateOption
    ): Single<AmityChannel> {
        return EkoSocket
            .call(
                Call.create(
                    CreateConversationWithUserIdsRequest(option.displayName,
                        option.avatarFileId,
                        option.userIds,
                        option.tags,
                        option.metadata, isDistinct),
                    ChannelAndMemberSingleConverter()
                )
            )
            .map(::attachDataToChannel)
            .map(::mapToExternalModel)
    }

    fun joinChannel(channelId: String): Single<AmityChannel> {
        return EkoSocket
            .call(
                Call.create(
                    JoinChannelRequest(channelId),
                    ChannelAndMemberSingleConverter())
            )
            .map(::attachDataToChannel)
            .map(::mapToExternalModel)
            .onErrorResumeNext {
                // onErrorResumeNext sits after both maps, so failures from attaching or mapping
                // also arrive here. Only a USER_IS_BANNED error changes local state; any other
                // error passes through untouched.
                if (AmityError.USER_IS_BANNED == AmityError.from(it)){
                    // Record the ban locally, then still report the original error
                    handleMembershipBanned(channelId, AmityCoreClient.getUserId())
                        .andThen(Single.error<AmityChannel>(it))
                } else {
                    Single.error(it)
                }
            }
    }

    /**
     * ignoreElement drops the converted result, so callers only see success or failure; the
     * channel data is read separately, for example through observeChannel.
     */
    fun fetchChannel(channelId: String): Completable {
        return EkoSocket
            .call(Call.create(
                GetChannelRequest(channelId),
                ChannelQueryConverter()
            )).ignoreElement()
    }

    /**
     * Re-emits whenever the DAO flowable emits, and runs the attach and map steps again on each
     * emission on whatever thread the DAO emits on.
     */
    fun observeChannel(channelId: String) : Flowable<AmityChannel> {
        return UserDatabase.get().channelDao().getChannel(channelId)
            .map(::attachDataToChannel)
            .map(::mapToExternalModel)

    }

    fun leaveChannel(channelId: String) : Completable {
        val request = LeaveChannelRequest(channelId)
        return EkoSocket
            .call(Call.create(request, object : ResponseConverter<Boolean> {
                override fun convert(response: SocketResponse): Boolean {
                    // On success, the current user's membership is set to NONE locally before true
                    // is returned, so local state changes only after the server accepts the leave.
                    if (response.isSuccess) {
                        UserDatabase.get().channelMembershipDao()
                            .updateMembership(channelId, AmityCoreClient.getUserId(), AmityMembershipType.NONE.apiKey)
                        return true
                    } else {
                        val error = String.format("error: request %s response: %s", request, response)
                        val exception = AmitySocketException.create(error, response)
                        Timber.tag(TAG).e(exception)
                        // The socket exception is logged and then rethrown wrapped in an
                        // IOException, which is how the failure reaches the returned Completable.
                        throw IOException(exception)
                    }
                }
            })).ignoreElement()
    }

    fun updateChannel(channelId: String, option: ChannelUpdateOption) : Single<AmityChannel> {
        return EkoSocket
            .call(Call.create(ChannelUpdateRequest(
                channelId, option.displayName, option.tags, option.metadata, option.avatarFileId
            ), ChannelAndMemberSingleConverter())
            ).map {
                // Does the same attach then map as the creators, but as one map instead of two
                // chained ones.
                attachDataToChannel(it).let { entity ->
                    mapToExternalModel(entity)
                }
            }
    }

    fun getTotalUnreadCount() : Flowable<Int> {
        // Comes straight from the DAO with no socket call, so the count reflects only what is
        // stored locally.
        return UserDatabase.get().channelDao().getTotalUnreadCount()

    }

    fun handleMembershipBanned(channelId: String, userId: String): Completable {
        // fromAction delays the write until subscription, which is why joinChannel can chain it
        // with andThen before re-emitting its error.
        return Completable.fromAction {
            UserDatabase.get().channelMembershipDao()
                .updateMembership(channelId, userId, AmityMembershipType.BANNED.apiKey)
        }
    }

    /**
     * Wraps attachDataToChannel as an androidx Function so it can be passed where that interface
     * is expected instead of a Kotlin lambda.
     */
    class AttachDataToChannelHelper(private val repository: ChannelRepository) :
        Function<EkoChannelEntity, EkoChannelEntity> {
        override fun apply(input: EkoChannelEntity): EkoChannelEntity =
            repository.attachDataToChannel(input)
    }

    /**
     * Wraps mapToExternalModel in the same way for code that takes an androidx Function.
     */
    class MapToExternalModelHelper(private val repository: ChannelRepository) :
        Function<EkoChannelEntity, AmityChannel> {
        override fun apply(input: EkoChannelEntity): AmityChannel =
            repository.mapToExternalModel(input)
    }

    /**
     * Changes the given entity in place and returns that same instance. If no file row matches
     * avatarFileId, avatarFile keeps its earlier value rather than being cleared. The file lookup
     * is synchronous, so callers must be off the main thread.
     */
    @WorkerThread
    fun attachDataToChannel(channel: EkoChannelEntity): EkoChannelEntity = channel.apply {
        UserDatabase.get().fileDao().getByIdNow(avatarFileId)
            ?.let {
                avatarFile = it
            }
    }

    @WorkerThread
    fun mapToExternalModel(channel: EkoChannelEntity): AmityChannel =
        EkoChannelMapper().mapper(channel)
}
