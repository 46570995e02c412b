/*
 * Manages chat messages by tying together a local message store, remote API data stores, channel
 * timestamps, read markers and preview events. Sending a message takes two steps. createMessage
 * first stores a local preview and passes it to CoreClient as a text or attachment message. Then
 * handleUploadResult or syncMessage sends it to the server, saves the reply and moves its state
 * from SYNCING to SYNCED. Query and search calls fetch from the server, fetch read markers for
 * those messages, save the results, and then return ids and a next-page token, read entities back
 * from the local store, or feed a paging pipeline. Observe calls read only the local store,
 * mapping each entity to AmityMessage.
 */
package com.elvivik.socialcloud.sdk.chat.data.message

import android.net.Uri
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import co.amity.rxbridge.toRx3
import com.elvivik.socialcloud.sdk.api.chat.message.query.AmityMessageQuerySortOption
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelLocalDataStore
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRepository
import com.elvivik.socialcloud.sdk.chat.data.marker.message.MessageMarkerRepository
import com.elvivik.socialcloud.sdk.chat.data.message.flag.MessageFlagRemoteDataStore
import com.elvivik.socialcloud.sdk.chat.data.message.paging.MessageMediator
import com.elvivik.socialcloud.sdk.chat.domain.marker.message.OptimisticCreateMessageMarkerUseCase
import com.elvivik.socialcloud.sdk.common.AmityObjectRepository
import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.core.CoreClient
import com.elvivik.socialcloud.sdk.core.MarkerSyncEngine
import com.elvivik.socialcloud.sdk.core.MessagePreviewEvent
import com.elvivik.socialcloud.sdk.core.MessageSyncEngine
import com.elvivik.socialcloud.sdk.core.session.eventbus.MessagePreviewEventBus
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessageAttachment
import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.file.AmityFileInfo
import com.elvivik.socialcloud.sdk.model.core.file.upload.AmityUploadResult
import com.elvivik.socialcloud.sdk.model.core.flag.AmityContentFlagReason
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.syvavia.ekosdk.internal.EkoMessageEntity
import com.syvavia.ekosdk.internal.api.dto.MessageQueryDto
import com.syvavia.ekosdk.internal.api.socket.request.FlagContentRequest
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagerCreator
import com.syvavia.ekosdk.internal.repository.comment.CommentLoadResult
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import org.joda.time.DateTime
import java.util.UUID

/**
 * Implements the live-object hooks of AmityObjectRepository for messages. It keeps no state of its
 * own: each call creates fresh local and remote data store instances.
 */
internal class MessageRepository : AmityObjectRepository<EkoMessageEntity, AmityMessage>() {

    companion object {
        /**
         * The four message data types whose content is a file (image, file, audio and video), as
         * opposed to text or custom data.
         */
        val fileUploadingTypes = listOf(
            AmityMessage.DataType.IMAGE,
            AmityMessage.DataType.FILE,
            AmityMessage.DataType.AUDIO,
            AmityMessage.DataType.VIDEO
        )
    }

    /**
     * Fetches one message from the server, fetches its read marker, and only then saves the
     * message. Marker errors are swallowed inside fetchMessageMarker, so a marker failure never
     * fails this fetch.
     */
    override fun fetchAndSave(objectId: String): Completable {
        return MessageRemoteDataStore().getMessage(objectId)
            .flatMapCompletable { dto ->
                fetchMessageMarker(dto)
                    .andThen(MessageQueryPersister().persist(dto))
            }
    }

    /**
     * Returns null when the message is not cached. A cached message in any state other than
     * SYNCED, for example SYNCING or FAILED, throws an UNSUPPORTED error, so live objects only
     * ever see messages the server has accepted.
     */
    override fun queryFromCache(objectId: String): EkoMessageEntity? {
        return MessageLocalDataStore().getMessage(objectId)?.also {
            val message = AmityMessage.State.enumOf(it.syncState)
            if (message != AmityMessage.State.SYNCED) {
                throw AmityException.create(
                    "Observing unsynced object is not supported by Live Object.",
                    null,
                    AmityError.UNSUPPORTED
                )
            }
        }
    }

    /**
     * Each entity emitted by the cache is turned into an AmityMessage through this mapper.
     */
    override fun mapper(): ModelMapper<EkoMessageEntity, AmityMessage> {
        return MessageModelMapper()
    }

    /**
     * Emits the stored entity for this id as the local store reports changes to it.
     */
    override fun observeFromCache(objectId: String): Flowable<EkoMessageEntity> {
        return MessageLocalDataStore().observeMessage(objectId)
    }

    /**
     * Used three times by getMessagePagingData. With 40 here, pages and the first load hold 40
     * items and the prefetch distance is 40 / 2 = 20.
     */
    private fun getDefaultPageSize(): Int {
        return 40
    }

    /**
     * If fileId is provided, it creates an attachment message from that file id,
     * otherwise if fileUri is provided, it creates an attachment message from that uri,
     * otherwise it creates a text message.
     */
    fun createMessage(
        subChannelId: String,
        parentId: String?,
        fileUri: Uri?,
        fileId: String? = null,
        type: String,
        data: JsonObject,
        tags: AmityTags,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>
    ): Completable {
        // The preview is saved before anything is sent, so the message appears locally at once.
        // Its channelId and createdAt then advance the channel's activity timestamps. The returned
        // Completable ends only when CoreClient signals the emitter it was given.
        return createPreviewMessage(
                subChannelId = subChannelId,
                parentId = parentId,
                type = type,
                data = data,
                tags = tags,
                fileUri = fileUri,
                metadata = metadata,
                mentionees = mentionees
            )
            .flatMapCompletable { message ->
                ChannelLocalDataStore()
                    .updateActivityTimestamps(
                        channelId = message.channelId,
                        createdAt = message.createdAt
                    )
                    .andThen(
                        Completable.create { emitter ->

                            fileId?.let {
                                // This branch is taken whenever a fileId is given; the URI branch
                                // is reached only when fileId is null, and a text message is made
                                // when both are null.
                                CoreClient.createAttachmentMessage(
                                    message = message,
                                    emitter = emitter,
                                    attachment = AmityMessageAttachment.FILE_ID(it)
                                )
                            } ?: fileUri?.let {
                                // Runs before the attachment is created from the URI. Android
                                // persistable URI grants keep read access to content URIs across
                                // app restarts.
                                MessageSyncEngine.grantPersistableUriPermissionIfNeeded(it)
                                CoreClient.createAttachmentMessage(
                                    message = message,
                                    emitter = emitter,
                                    attachment = AmityMessageAttachment.URL(it)
                                )
                            } ?: CoreClient.createTextMessage(
                                message = message,
                                emitter = emitter
                            )
                        }
                    )
            }
    }

    /**
     * Turns an upload outcome into a message state. COMPLETE sends the message with the uploaded
     * file's id, which is null if the result holds no file. ERROR and CANCELLED both set the
     * message to FAILED and then emit an error. Any other result completes and changes nothing.
     */
    internal fun <T : AmityFileInfo?> handleUploadResult(
        messageId: String,
        subChannelId: String,
        parentId: String?,
        type: String,
        data: JsonObject,
        tags: AmityTags,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>,
        uploadResult: AmityUploadResult<T>
    ): Completable {
        return when (uploadResult) {
            is AmityUploadResult.COMPLETE -> {
                // The fileId comes from the uploaded file, not from the data payload; syncMessage
                // also removes any fileId key from the data.
                syncMessage(
                    messageId = messageId,
                    subChannelId = subChannelId,
                    parentId = parentId,
                    type = type,
                    data = data,
                    tags = tags,
                    fileId = uploadResult.getFile()?.getFileId(),
                    metadata = metadata,
                    mentionees = mentionees
                )
            }
            is AmityUploadResult.ERROR -> {
                // The state is written first and then the original upload error is passed on, so
                // subscribers see the failure only after the message shows as FAILED.
                MessageLocalDataStore().updateMessageState(
                    messageId,
                    AmityMessage.State.FAILED
                ).andThen(Completable.error(uploadResult.error))
            }
            is AmityUploadResult.CANCELLED -> {
                // A cancelled upload produces an UNKNOWN error named after the type; for type
                // "image" the message reads "Image upload cancelled".
                MessageLocalDataStore().updateMessageState(
                    messageId,
                    AmityMessage.State.FAILED
                ).andThen(
                    Completable.error(
                        AmityException.create(
                            "${type.capitalize()} upload cancelled",
                            null,
                            AmityError.UNKNOWN
                        )
                    )
                )
            }
            else -> Completable.complete()
        }
    }

    /**
     * Replaces the local creation time of an own message in its channel with the creation time
     * returned by the server.
     */
    private fun confirmOwnMessage(
        dto: MessageQueryDto,
        messageId: String,
        channelId: String?,
        localCreatedAt: DateTime?
    ) : Completable {
        // Without a channel id or a local creation time there is nothing to replace, so the step
        // is skipped and completes.
        if (channelId.isNullOrEmpty() || localCreatedAt == null) {
            return Completable.complete()
        }
        // Takes the server's createdAt for this exact message id from the reply. If no returned
        // message matches, or its createdAt is null, the channel is left unchanged.
        val remoteCreatedAt = dto.messages.firstOrNull { it.messageId == messageId }?.run {
            createdAt ?: return@run null
        } ?: return Completable.complete()
        // Passes both times, so the channel store can match the entry by its local time and set
        // the server time.
        return ChannelLocalDataStore().confirmOwnMessage(
            channelId, localCreatedAt, remoteCreatedAt
        )
    }

    /**
     * Sends the message to the server, persists the returned data and marks the message as synced.
     */
    fun syncMessage(
        messageId: String,
        subChannelId: String,
        parentId: String?,
        type: String,
        data: JsonObject,
        tags: AmityTags,
        fileId: String? = null,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>
    ): Completable {
        // Removes the fileId key from the caller's JsonObject itself. The file id goes to the
        // server only through the separate fileId argument.
        if (data.has("fileId")) {
            data.remove("fileId")
        }
        // These reads happen when syncMessage is called, before the server reply is saved, so the
        // time and channel passed to confirmOwnMessage are those of the local preview.
        val localMessage = MessageLocalDataStore().getMessage(messageId)
        val localCreatedAt = localMessage?.createdAt
        val messageChannelId = localMessage?.channelId
        // The steps run in order: mark SYNCING, send to the server, set the marker, save the
        // reply, confirm the channel time, then mark SYNCED. The preview-event and mark-read steps
        // come last, and their errors are swallowed so they never fail a send that was saved.
        return MessageLocalDataStore()
            .updateMessageState(messageId, AmityMessage.State.SYNCING)
            .andThen(
                MessageRemoteDataStore().createMessage(
                    messageId = messageId,
                    parentId = parentId,
                    subChannelId = subChannelId,
                    fileId = fileId,
                    type = type,
                    data = data,
                    tags = tags,
                    metadata = metadata,
                    mentionees = mentionees
                )
            )
            .flatMapCompletable { dto ->
                OptimisticCreateMessageMarkerUseCase().execute(dto)
                    .onErrorComplete()
                    .andThen(MessageQueryPersister().persist(dto))
                    .andThen(confirmOwnMessage(dto, messageId, messageChannelId, localCreatedAt))
                    .andThen(
                        MessageLocalDataStore().updateMessageState(
                            messageId,
                            AmityMessage.State.SYNCED
                        )
                    )
                    .andThen(
                        Completable.fromCallable {
                            // Used only for its side effect. A returned message whose sub-channel
                            // is missing from dto.subChannels publishes no preview event.
                            dto.messages.map { messageDto ->
                                dto.subChannels.firstOrNull { it.subChannelId == messageDto.subChannelId }
                                    ?.also { subChannelDto ->
                                        MessagePreviewEventBus.publish(
                                            MessagePreviewEvent.MessageCreated(
                                                messageDto = messageDto,
                                                subChannelDto = subChannelDto
                                            )
                                        )
                                    }
                            }
                        }.onErrorComplete()
                    )
                    // mark the sent messages as read
                    .andThen(
                        Completable.fromAction {
                            // Marks each message the server returned as read at its own segment,
                            // in that message's channel and sub-channel.
                            dto.messages.forEach { messageDto ->
                                CoreClient.markRead(
                                    channelId = messageDto.channelId,
                                    subChannelId = messageDto.subChannelId,
                                    segment = messageDto.segment
                                )
                            }
                        }.onErrorComplete()
                    )
            }
    }

    /**
     * Persists the message to the local store before it is sent.
     */
    private fun createPreviewMessage(
        subChannelId: String,
        parentId: String?,
        type: String,
        data: JsonObject,
        tags: AmityTags,
        fileUri: Uri?,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>
    ): Single<EkoMessageEntity> {
        // Saves the message locally with the given fields and emits the stored entity.
        // createMessage needs its channelId and createdAt.
        return MessageLocalDataStore()
            .createMessage(subChannelId, parentId, type, data, metadata, tags, fileUri, mentionees)
            .flatMap { message -> Single.just(message) }
    }

    /**
     * Reads only the local store: each new latest entity for the sub-channel is mapped to an
     * AmityMessage.
     */
    fun observeLatestMessage(subChannelId: String, isDeleted: Boolean?): Flowable<AmityMessage> {
        return MessageLocalDataStore()
            .observeLatestMessage(subChannelId, isDeleted)
            .map { MessageModelMapper().map(it) }
    }

    /**
     * Nothing changes locally until the server answers. The updated message is then saved from the
     * reply.
     */
    fun updateMessage(
        messageId: String,
        data: JsonObject?,
        tags: AmityTags?,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>?
    ): Completable {
        // Arguments are passed as given, including nulls; how a null field is treated is up to the
        // remote data store.
        return MessageRemoteDataStore()
            .updateMessage(messageId, data, tags, metadata, mentionees)
            .flatMapCompletable { dto -> MessageQueryPersister().persist(dto) }
    }

    /**
     * The pin request returns channel data, which ChannelRepository saves and returns as the
     * updated AmityChannel.
     */
    fun pinMessage(messageId: String): Single<AmityChannel> {
        return MessageRemoteDataStore().pinMessage(messageId)
            .flatMap { dto -> ChannelRepository().persistAndReturnChannel(dto) }
    }

    /**
     * Works like pinMessage: the channel data in the reply is saved and returned.
     */
    fun unpinMessage(messageId: String): Single<AmityChannel> {
        return MessageRemoteDataStore().unpinMessage(messageId)
            .flatMap { dto -> ChannelRepository().persistAndReturnChannel(dto) }
    }

    /**
     * Picks the delete path. A message missing from the cache is deleted on the server by its id.
     * A SYNCED message is deleted on the server and the reply is saved. Any other local state,
     * such as FAILED, is removed only from the local store and no request is sent.
     */
    fun deleteMessage(messageId: String): Completable {
        return Single.fromCallable {
            MessageLocalDataStore().getMessage(messageId)?.run {
                // States are compared by stateName, the form stored in the entity's syncState.
                if (this.syncState == AmityMessage.State.SYNCED.stateName) {
                    messageId
                } else {
                    ""
                }
            } ?: run {
                messageId
            }
        }.flatMapCompletable { deletingId ->
            // an empty id means the message only exists locally
            if (deletingId.isEmpty()) {
                MessageLocalDataStore().hardDeleteMessage(messageId)
            } else {
                MessageRemoteDataStore().deleteMessage(deletingId)
                    .flatMapCompletable { dto -> MessageQueryPersister().persist(dto) }
            }
        }
    }

    /**
     * Only the Others reason carries a description: its details go with its wire value, while
     * every other reason sends just the wire value.
     */
    fun flagMessage(messageId: String, reason: AmityContentFlagReason): Completable {
        val request = if (reason is AmityContentFlagReason.Others) {
            FlagContentRequest(reason = reason.wireValue, description = reason.details)
        } else {
            FlagContentRequest(reason = reason.wireValue)
        }
        return flagMessage(messageId, request)
    }

    /**
     * The server reply is dropped: the Single is mapped to a constant and turned into a
     * Completable, so callers see only success or error.
     */
    fun flagMessage(messageId: String, request: FlagContentRequest) : Completable {
        return MessageFlagRemoteDataStore().flagMessage(messageId, request)
            .map { true }
            .ignoreElement()
    }

    /**
     * Reports only whether the unflag request succeeded; its reply is dropped the same way as in
     * flagMessage.
     */
    fun unflagMessage(messageId: String): Completable {
        return MessageFlagRemoteDataStore().unflagMessage(messageId)
            .map { true }
            .ignoreElement()
    }

    /**
     * Reads only the local store. The filters are passed straight to the query, and each emitted
     * list is mapped item by item.
     */
    fun observeMessages(
        subChannelId: String,
        isFilterByParentId: Boolean,
        parentId: String?,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        isDeleted: Boolean?,
        type: String?,
        sortOption: AmityMessageQuerySortOption
    ): Flowable<List<AmityMessage>> {
        return MessageLocalDataStore()
            .observeMessages(
                subChannelId, isFilterByParentId, parentId, includingTags, excludingTags, isDeleted, type, sortOption
            )
            .map { messages -> messages.map { MessageModelMapper().map(it) } }
    }

    /**
     * First page, bounded by limit. The result carries the next-page token (empty after the last
     * page) and the message ids in server order.
     */
    fun loadFirstPageMessages(
        subChannelId: String,
        sortOption: AmityMessageQuerySortOption,
        parentId: String?,
        isFilterByParentId: Boolean,
        isDeleted: Boolean?,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        type: String?,
        limit: Int
    ) = MessageRemoteDataStore().queryMessages(
        subChannelId,
        isFilterByParentId,
        parentId,
        isDeleted,
        includingTags,
        excludingTags,
        type,
        limit = limit,
        sortBy = sortOption.apiKey
    ).flatMap { dto ->
        fetchMessageMarker(dto)
            .andThen(MessageQueryPersister().persist(dto))
            .andThen(Single.just(dto))
    }
        .map { dto -> CommentLoadResult(dto.paging?.next ?: "", dto.messages.map { it.messageId }) }

    /**
     * Loads a later page with the token from the previous result; unlike the first page it passes
     * no limit. When the reply has no paging.next, the returned token is an empty string.
     */
    fun loadMessages(
        subChannelId: String,
        sortOption: AmityMessageQuerySortOption,
        parentId: String?,
        isFilterByParentId: Boolean,
        isDeleted: Boolean?,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        type: String?,
        token: String
    ) = MessageRemoteDataStore().queryMessages(
        subChannelId,
        isFilterByParentId,
        parentId,
        isDeleted,
        includingTags,
        excludingTags,
        type,
        sortBy = sortOption.apiKey,
        token = token
    ).flatMap {
        // Markers are fetched and messages saved before the Single emits, so the ids in the result
        // already exist in the local store.
        fetchMessageMarker(it)
            .andThen(MessageQueryPersister().persist(it))
            .andThen(Single.just(it))
    }
        .map { dto -> CommentLoadResult(dto.paging?.next ?: "", dto.messages.map { it.messageId }) }

    /**
     * Builds a Paging 3 stream in which MessageMediator fetches from the server and a local paging
     * source reads the stored results, mapped by MessageModelMapper.
     */
    fun getMessagePagingData(
        subChannelId: String,
        isFilterByParentId: Boolean,
        parentId: String?,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        isDeleted: Boolean?,
        aroundMessageId: String?,
        sortOption: AmityMessageQuerySortOption,
        type: AmityMessage.DataType?
    ): Flowable<PagingData<AmityMessage>> {
        // A new random id is made only when the page is centred on a message. The same id goes to
        // both the mediator and the local source, and it is null otherwise.
        val trxId = if(aroundMessageId != null) UUID.randomUUID().toString() else null
        // Pages and the first load are 40 items, loading starts 20 items before the edge, and
        // placeholders are off. localSource is a factory, so Paging can build a new source after
        // each invalidation.
        return DynamicQueryStreamPagerCreator(
            PagingConfig(
                pageSize = getDefaultPageSize(),
                prefetchDistance = getDefaultPageSize() / 2,
                enablePlaceholders = false,
                initialLoadSize = getDefaultPageSize()
            ),
            mediator = MessageMediator(
                subChannelId,
                isFilterByParentId,
                parentId,
                includingTags,
                excludingTags,
                isDeleted,
                sortOption,
                type?.apiKey,
                aroundMessageId,
                trxId
            ),
            localSource = {
                MessageLocalDataStore().getMessagePagingSource(
                    subChannelId,
                    isFilterByParentId,
                    parentId,
                    includingTags,
                    excludingTags,
                    isDeleted,
                    sortOption,
                    type?.apiKey,
                    aroundMessageId,
                    trxId
                )
            },
            mapper = MessageModelMapper()
        ).create().toRx3()
    }

    /**
     * Reads only the local store. The key creator and nonce are passed on unchanged, and
     * isUnsyncedOnly defaults to false.
     */
    fun getLatestMessage(subChannelId: String,
                         isFilterByParentId: Boolean,
                         parentId: String?,
                         includingTags: AmityTags,
                         excludingTags: AmityTags,
                         isDeleted: Boolean?,
                         type: String?,
                         dynamicQueryStreamKeyCreator: DynamicQueryStreamKeyCreator,
                         nonce: Int,
                         isUnsyncedOnly: Boolean = false): Flowable<AmityMessage> {
        return MessageLocalDataStore()
            .getLatestMessage(subChannelId, isFilterByParentId, parentId, includingTags, excludingTags, isDeleted, type, dynamicQueryStreamKeyCreator, nonce, isUnsyncedOnly)
            .map { MessageModelMapper().map(it) }
    }

    /**
     * Reads the boolean under the reply's "result" key. If that key is absent, the map step throws
     * and the Single fails.
     */
    fun isFlaggedByMe(messageId: String): Single<Boolean> {
        return MessageFlagRemoteDataStore().isFlaggedByMe(messageId)
            .map { it.get("result").asBoolean }

    }

    /**
     * Writes the hash straight to the local store on the calling thread, with no Rx wrapper.
     */
    internal fun updateMarkerHash(
        messageId: String,
        hash: Int
    ) {
        MessageLocalDataStore().updateMarkerHash(messageId, hash)
    }

    /**
     * Collects the ids of returned messages whose channel type supports marker sync. For example,
     * if none of three returned messages qualify, it completes at once with no request. Marker
     * errors are turned into completion, so callers can chain saving the messages after it.
     */
    private fun fetchMessageMarker(
        dto: MessageQueryDto
    ): Completable {
        val messageIds = dto.messages
            .filter { MarkerSyncEngine.isMarkerSyncSupport(it.channelType) }
            .map { it.messageId }
        return (
            if (messageIds.isEmpty()) Completable.complete()
            else MessageMarkerRepository().fetchMessageMarker(messageIds)
        )
            .onErrorComplete()
    }

    /**
     * The cleanup runs on each subscription, not when this method is called.
     */
    fun deleteFailedMessages() : Completable {
        return Completable.fromCallable{
            MessageLocalDataStore().cleanUpFailedMessages()
        }
    }

    /**
     * Returns the ids the local store finds around the given message, without a server call.
     */
    fun findCacheAroundMessageId(messageId: String): Single<List<String>> {
        return MessageLocalDataStore().findCacheAroundMessage(messageId)
    }

    /**
     * Searches on the server, saves the results together with their markers, then reads each
     * message back from the local store.
     */
    fun searchMessages(
        query: String,
        exactMatch: Boolean? = null,
        channelId: String? = null,
        messageFeedId: String? = null,
        userIds: List<String>? = null,
        tags: List<String>? = null,
        types: List<String>? = null,
        sortBy: String? = null,
        orderBy: String? = null,
        limit: Int? = null,
        token: String? = null
    ): Single<List<AmityMessage>> {
        return MessageRemoteDataStore().searchMessages(
            query = query,
            exactMatch = exactMatch,
            channelId = channelId,
            messageFeedId = messageFeedId,
            userIds = userIds,
            tags = tags,
            types = types,
            sortBy = sortBy,
            orderBy = orderBy,
            limit = limit,
            token = token
        ).flatMap { dto ->
            fetchMessageMarker(dto)
                .andThen(MessageQueryPersister().persist(dto))
                .andThen(
                    Single.fromCallable {
                        // Keeps the server's order. Any returned message not found in the local
                        // store after saving is dropped by mapNotNull, so the list can be shorter
                        // than the reply.
                        dto.messages.mapNotNull { messageDto ->
                            MessageLocalDataStore().getMessage(messageDto.messageId)?.let { entity ->
                                MessageModelMapper().map(entity)
                            }
                        }
                    }
                )
        }
    }
}
