/*
 * Serves channel models by combining a remote data store, which performs the server calls, with a
 * local data store, which caches channel entities and emits their changes. Most writes follow one
 * path: send the remote call, optionally fetch read markers for the returned channels, persist the
 * response through the query persister, then read the saved channel back from the cache so callers
 * get the stored version rather than the raw response. Reads observe the cache through Rx streams
 * or paging, where a mediator loads remote pages into the cache as the local paging source is
 * consumed. The repository holds no fields of its own; data stores and mappers are created per
 * call, and the only shared state is the companion's default page size.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel

import androidx.paging.PagingConfig
import androidx.paging.PagingData

import co.amity.rxbridge.toRx3

import com.elvivik.socialcloud.sdk.api.chat.channel.create.AmityChannelCreator
import com.elvivik.socialcloud.sdk.chat.data.channel.archive.ChannelArchiveEntity
import com.elvivik.socialcloud.sdk.chat.data.channel.paging.ChannelMediator
import com.elvivik.socialcloud.sdk.chat.data.channel.singlepage.ChannelListMediator
import com.elvivik.socialcloud.sdk.chat.data.marker.channel.ChannelMarkerRepository
import com.elvivik.socialcloud.sdk.common.AmityObjectRepository
import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.core.CoreClient
import com.elvivik.socialcloud.sdk.core.MarkerSyncEngine
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelFilter
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelSortBy
import com.elvivik.socialcloud.sdk.model.chat.channel.ChannelCreateOption
import com.elvivik.socialcloud.sdk.model.chat.channel.ChannelUpdateOption
import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.syvavia.ekosdk.internal.EkoChannelEntity
import com.syvavia.ekosdk.internal.api.dto.ChannelQueryDto
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagerCreator
import com.syvavia.ekosdk.internal.paging.SinglePagePagerCreator

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single

internal class ChannelRepository : AmityObjectRepository<EkoChannelEntity, AmityChannel>() {

    companion object {
        /**
         * Mutable and read each time a pager is built, so a change applies only to pagers created
         * afterwards, not to ones already running.
         */
        internal var DEFAULT_PAGE_SIZE = 20
    }

    /**
     * The marker fetch runs before persistence, but because fetchChannelMarker completes on its
     * own errors, a marker failure never stops the channel from being saved; a failure of the
     * remote call or of persisting still fails the Completable.
     */
    override fun fetchAndSave(objectId: String): Completable {
        return ChannelRemoteDataStore().getChannel(objectId)
            .flatMapCompletable { response ->
                fetchChannelMarker(response)
                    .andThen(persistChannels(response))
            }
    }

    override fun queryFromCache(objectId: String): EkoChannelEntity? {
        return ChannelLocalDataStore().getChannel(objectId)
    }

    override fun mapper(): ModelMapper<EkoChannelEntity, AmityChannel> {
        return ChannelModelMapper()
    }

    override fun observeFromCache(objectId: String): Flowable<EkoChannelEntity> {
        return ChannelLocalDataStore().observeChannel(objectId)
    }

    private fun getDefaultPageSize(): Int {
        return DEFAULT_PAGE_SIZE
    }

    fun getChannelPagingData(
        types: Set<AmityChannel.Type>,
        filter: AmityChannelFilter,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        isDeleted: Boolean?,
        excludeArchived: Boolean = false,
        keyword: String? = null,
        sortBy: AmityChannelSortBy = AmityChannelSortBy.LAST_ACTIVITY
    ): Flowable<PagingData<AmityChannel>> {
        // The mediator and the local paging source receive the same filter, tag, deletion,
        // archive, keyword and sort arguments, so the pages the mediator stores match what the
        // local query selects; the local source is a lambda so the pager can obtain a fresh source
        // whenever it needs one.
        val pagerCreator = DynamicQueryStreamPagerCreator(
            pagingConfig = PagingConfig(getDefaultPageSize()),
            mediator = ChannelMediator(types, filter, includingTags, excludingTags, isDeleted, excludeArchived, keyword, sortBy),
            localSource = {
                ChannelLocalDataStore().getChannelPagingSource(
                    types,
                    filter,
                    includingTags,
                    excludingTags,
                    isDeleted,
                    excludeArchived,
                    keyword,
                    sortBy
                )
            },
            mapper = ChannelModelMapper()
        )
        // The pager's stream is converted to an RxJava 3 Flowable for callers.
        return pagerCreator.create().toRx3()
    }

    fun createChannel(
        creationType: AmityChannelCreator.CreationType,
        option: ChannelCreateOption
    ): Single<AmityChannel> {

        // After creation the response takes the shared marker, persist and read-back path, so the
        // returned channel is the cached entity mapped to the model.
        return ChannelRemoteDataStore()
            .createChannel(
                creationType,
                option.displayName,
                option.avatarFileId,
                option.metadata,
                option.tags,
                option.userIds,
                option.isPublic,
                option.postId,
                option.videoStreamId,
                option.roomId
            )
            .flatMap { response ->
                fetchChannelMarker(response)
                    .andThen(persistAndReturnChannel(response))
            }
    }

    fun createConversationChannel(
        option: ChannelCreateOption
    ): Single<AmityChannel> {
        return ChannelRemoteDataStore()
            .createConversationChannel(
                option.displayName,
                option.avatarFileId,
                option.metadata,
                option.tags,
                option.userIds
            )
            .flatMap { response ->
                fetchChannelMarker(response)
                    .andThen(persistAndReturnChannel(response))
            }
    }

    /**
     * Joins remotely, then fetches markers, persists and returns the cached channel.
     */
    fun joinChannel(channelId: String): Single<AmityChannel> {
        return ChannelRemoteDataStore().joinChannel(channelId)
            .flatMap { response ->
                fetchChannelMarker(response)
                    .andThen(persistAndReturnChannel(response))
            }
            .onErrorResumeNext { throwable ->
                if (AmityError.from(throwable) == AmityError.ALREADY_EXISTS) {
                    // Already joined: refresh observers and return the cached channel.
                    notifyChanges(channelId)
                    // getChannel takes the first value the cache emits for this id, so the result
                    // reflects the already cached channel.
                    getChannel(channelId)
                } else {
                    // Any error other than ALREADY_EXISTS passes through unchanged.
                    Single.error(throwable)
                }
            }
    }

    /**
     * Unlike join, leaving skips the marker fetch and only persists the response.
     */
    fun leaveChannel(channelId: String): Completable {
        return ChannelRemoteDataStore().leaveChannel(channelId)
            .flatMapCompletable { response ->
                persistChannels(response)
            }
    }

    /**
     * No marker fetch here; the updated channel is persisted and then read back from the cache.
     */
    fun updateChannel(channelId: String, option: ChannelUpdateOption): Single<AmityChannel> {
        return ChannelRemoteDataStore()
            .updateChannel(
                channelId,
                option.displayName,
                option.avatarFileId,
                option.metadata,
                option.tags,
                option.notificationMode
            )
            .flatMap { response ->
                persistAndReturnChannel(response)
            }
    }

    fun getLatestChannel(
        types: Set<AmityChannel.Type>,
        filter: AmityChannelFilter,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        isDeleted: Boolean?,
        excludeArchived: Boolean = false,
        dynamicQueryStreamKeyCreator: DynamicQueryStreamKeyCreator,
        nonce: Int
    ): Flowable<AmityChannel> {
        // Cache-only query; each emitted entity is mapped to the model with no remote call.
        return ChannelLocalDataStore()
            .getLatestChannel(
                types,
                filter,
                includingTags,
                excludingTags,
                isDeleted,
                excludeArchived,
                dynamicQueryStreamKeyCreator,
                nonce
            )
            .map { ChannelModelMapper().map(it) }
    }

    fun getAllJoinedChannels(): Flowable<List<AmityChannel>> {
        // Cache-only; every emission of the entity list is mapped in full.
        return ChannelLocalDataStore().getAllJoinedChannels()
            .map { channelEntities -> channelEntities.map { ChannelModelMapper().map(it) } }
    }

    internal fun persistChannels(response: ChannelQueryDto): Completable {
        return ChannelQueryPersister().persist(response)
    }

    internal fun getChannel(channelId: String): Single<AmityChannel> {
        // firstOrError keeps only the first cache emission, so later changes are not delivered,
        // and a stream that ends without emitting yields an error.
        return ChannelLocalDataStore().observeChannel(channelId)
            .firstOrError()
            .map { ChannelModelMapper().map(it) }
    }

    internal fun getChannelNow(channelId: String): AmityChannel? {
        // Synchronous cache read; returns null when the channel is not cached.
        val channel = queryFromCache(channelId)
        return channel?.let { mapper().map(it) }
    }

    internal fun getChannels(channelIds: List<String>): Flowable<List<AmityChannel>> {
        val listMediator = ChannelListMediator(channelIds)
        val pagerCreator = SinglePagePagerCreator(
            boundaryCallback = listMediator,
            dataSource = ChannelLocalDataStore().getChannels(channelIds),
            mapper = ChannelModelMapper(),
        )
        return pagerCreator.create()
    }

    /**
     * Persists every channel in the response but returns only the first one, looked up by its id
     * after persistence completes.
     */
    internal fun persistAndReturnChannel(response: ChannelQueryDto): Single<AmityChannel> {
        return persistChannels(response)
            .andThen(getChannel(response.channelDtoList?.first()?.channelId!!))
    }


    /**
     * Writes the hash to the local store only.
     */
    internal fun updateMarkerHash(channelId: String, hashValue: Int) {
        return ChannelLocalDataStore().updateMarkerHash(channelId, hashValue)
    }

    private fun fetchChannelMarker(channelQueryDto: ChannelQueryDto): Completable {
        // When unread counts are disabled the whole marker step is skipped.
        return if (CoreClient.isUnreadCountEnable()) {
            // Only channel types that the marker sync engine supports are kept.
            val unreadCountSupportedChannelIds = channelQueryDto.channelDtoList
                .filter { MarkerSyncEngine.isMarkerSyncSupport(it.type) }
            // The marker id is mid when it is non-empty, otherwise the channel id: mid "m1" gives
            // "m1", while mid "" or null gives channelId; an empty list completes without a
            // request.
            val channelIds =
                unreadCountSupportedChannelIds.map { it.mid?.takeIf { mid -> mid.isNotEmpty() } ?: it.channelId }
            (if (channelIds.isEmpty()) Completable.complete() else ChannelMarkerRepository().fetchChannelMarker(
                channelIds
            )).onErrorComplete()
        } else Completable.complete()
    }

    internal fun updateMessagePreview(channelId: String, messagePreviewId: String): Completable {
        return ChannelLocalDataStore().updateMessagePreview(channelId, messagePreviewId)
    }

    internal fun notifyChanges(channelId: String) {
        ChannelLocalDataStore().notifyChanges(channelId)
    }

    fun getMessagePreviewId(channelId: String): String? {
        return ChannelLocalDataStore().getMessagePreviewId(channelId)
    }

    internal fun notifyChannelsChanges(channelIds: List<String>) {
        ChannelLocalDataStore().notifyChannelsChanges(channelIds)
    }

    /**
     * True exactly when a cached entity exists for the id; no remote call is made.
     */
    fun isChannelCacheExists(channelId: String): Boolean = queryFromCache(channelId) != null

    /**
     * Batch-mark multiple channels as read.
     *
     * Propagates errors unchanged.
     */
    fun bulkMarkRead(channels: List<Pair<String, Int>>): Completable {
        // ignoreElement discards the response value, keeping only completion or error.
        return ChannelRemoteDataStore().bulkMarkRead(channels).ignoreElement()
    }

    // ── Archive ────────────────────────────────────────────────────

    fun archiveChannel(channelId: String): Completable {
        // The local archive entry is written only after the server call completes, with a null
        // archive time; a remote failure leaves the local store untouched.
        return ChannelRemoteDataStore().archiveChannel(channelId)
            .andThen(ChannelLocalDataStore().saveArchiveEntry(channelId, null))
    }

    fun unarchiveChannel(channelId: String): Completable {
        // The local entry is removed only after the remote unarchive completes.
        return ChannelRemoteDataStore().unarchiveChannel(channelId)
            .andThen(ChannelLocalDataStore().deleteArchiveEntry(channelId))
    }

    fun getArchivedChannelIds(): Single<List<String>> {
        // Remote-only; the ids are not written to the cache.
        return ChannelRemoteDataStore().getArchivedChannelIds()
    }

    fun getArchivedChannels(): Flowable<List<AmityChannel>> {
        // Fetches archive entries remotely and saves them locally, then streams the channels for
        // whatever archive entries the cache holds, re-emitting on each change.
        return ChannelRemoteDataStore().getArchivedChannelEntries()
            .flatMapCompletable { entries ->
                val entities = entries.mapNotNull { dto ->
                    dto.channelId?.let { id ->
                        ChannelArchiveEntity(
                            channelId = id,
                            archivedAt = dto.archivedAt?.let {
                                // An unparsable timestamp becomes null instead of failing the
                                // save; entries without a channel id are dropped by mapNotNull.
                                try { org.joda.time.DateTime.parse(it) } catch (_: Exception) { null }
                            }
                        )
                    }
                }
                ChannelLocalDataStore().saveArchiveEntries(entities)
            }
            .andThen(
                ChannelLocalDataStore().listenAllArchiveEntities()
                    .switchMap { archivedEntities ->
                        val ids = archivedEntities.map { it.channelId }
                        // No archived ids means an empty list, without building a pager.
                        if (ids.isEmpty()) Flowable.just(emptyList())
                        else {
                            // switchMap drops the previous lookup whenever the archive entries
                            // change, so only the newest id list is loaded.
                            getChannels(ids).map { channels ->
                                val idOrder = ids.withIndex().associate { (i, id) -> id to i }
                                // Restores archive-entry order: ids [b, a] and channels [a, b]
                                // give [b, a]; a channel whose id is not in the map sorts last via
                                // Int.MAX_VALUE.
                                channels.sortedBy { idOrder[it.getChannelId()] ?: Int.MAX_VALUE }
                            }.onErrorResumeNext { Flowable.just(emptyList()) }
                        }
                    }
            )
    }

    /**
     * Changes the mute flag in the cache only; fromAction defers the notification until the update
     * has completed.
     */
    fun setIsMutedChannel(channelId: String, isMuted: Boolean) : Completable {
        return ChannelLocalDataStore().updateIsMuted(channelId, isMuted)
            .andThen(Completable.fromAction { notifyChanges(channelId) })
    }

    fun searchChannels(
        query: String? = null,
        exactMatch: Boolean? = null,
        isMemberOnly: Boolean? = null,
        types: List<String>? = null,
        tags: List<String>? = null,
        sortBy: String? = null,
        orderBy: String? = null,
        limit: Int? = null,
        token: String? = null
    ): Single<List<AmityChannel>> {
        // Search results are persisted first, then each returned id is read back from the cache.
        return ChannelRemoteDataStore().searchChannels(
            query, exactMatch, isMemberOnly, types, tags,
            sortBy, orderBy, limit, token
        ).flatMap { response ->
            persistChannels(response).andThen(
                Single.fromCallable {
                    // A channel missing from the cache after persistence is dropped: three ids
                    // with one uncached give a list of two, in response order.
                    response.channelDtoList.mapNotNull { dto ->
                        ChannelLocalDataStore().getChannel(dto.channelId)?.let {
                            ChannelModelMapper().map(it)
                        }
                    }
                }
            )
        }
    }
}
