/*
 * Serves a channel's messages as reactive streams read from the local UserDatabase, and sends
 * socket requests that fetch or change messages on the server. Every read passes each stored
 * entity through two steps, attaching related data and then mapping to the external AmityMessage
 * model, before it reaches a subscriber. Paging comes in two forms: a PagedList driven by
 * EkoMessageBoundaryCallback, and a Paging 3 Pager driven by MessageRxRemoteMediator. Both take
 * the same filter arguments (channel, parent, tags, deleted state) and the same page size. Write
 * methods return Completables that end when their socket call ends, while loadFirstPageMessages
 * and loadMessages fetch one page and return its message ids with the token for the following
 * page.
 */
package com.syvavia.ekosdk.internal.repository.message

import androidx.paging.DataSource
import androidx.paging.ExperimentalPagingApi
import androidx.paging.PagedList
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.map
import androidx.paging.rxjava2.flowable
import com.elvivik.socialcloud.sdk.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.syvavia.ekosdk.EkoObjectRepository
import com.syvavia.ekosdk.internal.EkoMessageEntity
import com.syvavia.ekosdk.internal.api.EkoSocket
import com.syvavia.ekosdk.internal.api.dto.EkoMessageAndUserListDto
import com.syvavia.ekosdk.internal.api.socket.call.Call
import com.syvavia.ekosdk.internal.api.socket.call.MessageQueryConverter
import com.syvavia.ekosdk.internal.api.socket.call.MessageQueryFirstPageConverter
import com.syvavia.ekosdk.internal.api.socket.request.GetMessageRequest
import com.syvavia.ekosdk.internal.api.socket.request.MessageDeleteRequest
import com.syvavia.ekosdk.internal.api.socket.request.MessageFlagRequest
import com.syvavia.ekosdk.internal.api.socket.request.MessageQueryRequest
import com.syvavia.ekosdk.internal.api.socket.request.MessageUnflagRequest
import com.syvavia.ekosdk.internal.api.socket.request.MessageUpdateDataRequest
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.boundarycallback.EkoMessageBoundaryCallback
import com.syvavia.ekosdk.internal.data.dao.EkoMessageFlagDao
import com.syvavia.ekosdk.internal.data.model.EkoMessageFlag
import com.syvavia.ekosdk.internal.repository.comment.CommentLoadResult
import com.syvavia.ekosdk.internal.repository.message.helper.AttachDataToMessageHelper
import com.syvavia.ekosdk.internal.repository.message.helper.MapToExternalModelHelper
import com.syvavia.ekosdk.internal.repository.message.helper.MessageRepositoryHelper
import com.google.gson.JsonObject
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.Executors

class MessageRepository : EkoObjectRepository() {

    private companion object {
        /**
         * Held in the companion object, so one background thread is shared by every repository
         * instance and every PagingData stream; both per-item transforms in getMessagePagingData
         * run on it rather than on the collecting thread.
         */
        private val pagingDataExecutor = Executors.newSingleThreadExecutor()
    }

    /**
     * Used by the boundary callback and by PagingConfig, so changing it changes the page size of
     * both paging paths at once.
     */
    private fun getDefaultPageSize(): Int {
        return 15
    }

    fun getMessagePagedList(channelId: String, stackFromEnd: Boolean, parentId: String?, isFilterByParentId: Boolean, isDeleted: Boolean?, includingTags: AmityTags, excludingTags: AmityTags): Flowable<PagedList<AmityMessage>> {
        // Each row is mapped in two stages, with related data attached first, because the external
        // model is built from the enriched entity.
        val dataSourceFactory: DataSource.Factory<Int, AmityMessage> = UserDatabase.get().messageDao()
                .getDataSource(channelId, isFilterByParentId, parentId, includingTags, excludingTags, isDeleted)
                .map(AttachDataToMessageHelper())
                .map(MapToExternalModelHelper())

        // Handed to the boundary callback and not read anywhere else in this class.
        val wrappedLoaderSubject = PublishSubject.create<Boolean>()
        // Gets the same filters as the DAO query, so pages it requests over the network match the
        // rows the local data source will show; the same object is also applied as a mapping step
        // on the factory below.
        val callback = EkoMessageBoundaryCallback(
                channelId,
                parentId,
                isFilterByParentId,
                isDeleted,
                includingTags,
                excludingTags,
                stackFromEnd,
                getDefaultPageSize(),
                wrappedLoaderSubject
        )

        // When stacking from the end, the initial load starts at the last item
        return createRxCollectionWithBoundaryCallback(
                dataSourceFactory.map(callback),
                callback,
                if (stackFromEnd) Int.MAX_VALUE else 0
        )
    }

    /**
     * Room supplies a new PagingSource from the factory each time the previous one is invalidated,
     * for example after the mediator writes a page, and placeholders are on so the list size can
     * include rows not yet loaded.
     */
    @ExperimentalPagingApi
    fun getMessagePagingData(channelId: String, parentId: String?, includingTags: AmityTags, excludingTags: AmityTags, isFilterByParentId: Boolean, isDeleted: Boolean?, stackFromEnd: Boolean): Flowable<PagingData<AmityMessage>> {
        return Pager(
            config = PagingConfig(
                pageSize = getDefaultPageSize(),
                enablePlaceholders = true,
            ),
            remoteMediator = MessageRxRemoteMediator(
                channelId,
                parentId,
                includingTags,
                excludingTags,
                isFilterByParentId,
                isDeleted,
                stackFromEnd,
                UserDatabase.get().messageQueryTokenDao(),
            ),
            pagingSourceFactory = {
                UserDatabase.get().messageDao().getPagingSource(channelId, isFilterByParentId, parentId, includingTags, excludingTags, isDeleted)
            }
        ).flowable
        .map {
            // A new MessageRepositoryHelper is made for each item in both steps; the two maps run
            // in sequence on the shared single-thread executor.
            it.map(
                pagingDataExecutor
            ){ message ->
                MessageRepositoryHelper().attachDataToEkoMessage(message)

            }.map(pagingDataExecutor) {
                MessageRepositoryHelper().mapToExternalModel(it)
            }
        }
    }

    /**
     * Sends a socket query for the message, but what the method returns is the local row for that
     * id, so subscribers receive what the database holds for it and any later changes to that row.
     */
    fun getMessage(messageId: String): Flowable<AmityMessage> {
        val request = GetMessageRequest(messageId)
        val messageCall = Call.create(request, MessageQueryConverter())
        val messageDao = UserDatabase.get().messageDao();

        EkoSocket.call(messageCall)

        return messageDao.getById(messageId)
                .map(MessageRepositoryHelper()::attachDataToEkoMessage)
                .map(MessageRepositoryHelper()::mapToExternalModel)
    }

    /**
     * The rpc's response value is dropped; the Completable only shows whether the update request
     * succeeded or failed.
     */
    fun updateMessage(messageId: String, data: JsonObject?, tags: AmityTags?, metadata: JsonObject?, mentionees: List<AmityMentioneeTarget>?): Completable {
        val request = MessageUpdateDataRequest(messageId, data, tags, metadata, mentionees)
        val updateRequest = EkoSocket.rpc<MessageUpdateDataRequest, Any>(request)
        return updateRequest.ignoreElement()
    }

    /**
     * Reads flag state from the local table only and sends no socket request.
     */
    fun getMessageFlag(messageId: String): Flowable<EkoMessageFlag> {
        val messageFlagDao: EkoMessageFlagDao = UserDatabase.get().messageFlagDao()
        return messageFlagDao.getByMessageId(messageId)
    }

    /**
     * Flagging and unflagging use MessageQueryConverter, the same converter getMessage uses, and
     * expose only completion or error.
     */
    fun flagMessage(messageId: String): Completable {
        val request = MessageFlagRequest(messageId)
        val messageFlag = Call.create(request, MessageQueryConverter())
        return EkoSocket.call(messageFlag).ignoreElement()
    }

    fun unflagMessage(messageId: String): Completable {
        val request = MessageUnflagRequest(messageId)
        val messageFlag = Call.create(request, MessageQueryConverter())
        return EkoSocket.call(messageFlag).ignoreElement()
    }

    /**
     * firstOrError takes the current row once; if the stream completes without emitting, the
     * Completable fails instead of deleting anything.
     */
    fun deleteMessage(messageId: String): Completable {
        val messageDao = UserDatabase.get().messageDao()
        return messageDao.getById(messageId)
                .firstOrError()
                .subscribeOn(Schedulers.io())
                .flatMapCompletable { message ->
                    if (message.syncState == AmityMessage.State.FAILED.stateName) {
                        // A message whose sync state is FAILED is removed from the local database
                        // only, with no server request; messages in any other state are deleted
                        // through the rpc, and the local row is not touched here.
                        messageDao.delete(message)
                        Completable.complete()
                    } else {
                        val request = MessageDeleteRequest(messageId)
                        return@flatMapCompletable EkoSocket.rpc<MessageDeleteRequest, Any>(request).ignoreElement()
                    }
                }
    }

    /**
     * Emits whatever the DAO reports as the channel's latest message under the given deleted
     * filter, mapped to the external model on each emission.
     */
    fun getLatestMessage(channelId: String, isDeleted: Boolean?): Flowable<AmityMessage> {
        return UserDatabase.get().messageDao().getLatestMessage(channelId, isDeleted)
                .map(MessageRepositoryHelper()::attachDataToEkoMessage)
                .map(MessageRepositoryHelper()::mapToExternalModel)
    }

    /**
     * The whole list is remapped on every emission from the DAO.
     */
    fun getMessageCollection(ids: List<String>): Flowable<List<AmityMessage>> {
        val messageDao = UserDatabase.get().messageDao()
        return messageDao.getAllByIds(ids).map(mapMessageResult())
    }

    fun observeMessages(channelId: String, parentId: String?, isFilterByParentId: Boolean, isDeleted: Boolean?, includingTags: AmityTags, excludingTags: AmityTags): Flowable<List<AmityMessage>> {
        val messageDao = UserDatabase.get().messageDao()
        return messageDao.observeMessages(channelId, isFilterByParentId, parentId, includingTags, excludingTags, isDeleted).map(mapMessageResult())
    }

    /**
     * Keeps the query's order; an empty result gives an empty list. A fresh helper is made per
     * entity, as in the paging maps.
     */
    private fun mapMessageResult(): Function<List<EkoMessageEntity>, List<AmityMessage>> {
        return Function { queryResult ->
            val messageList = ArrayList<AmityMessage>()
            queryResult.forEach { messageEntity ->
                val repositoryHelper = MessageRepositoryHelper()
                val amityMessage = repositoryHelper.attachDataToEkoMessage(messageEntity)
                val externalModel = repositoryHelper.mapToExternalModel(amityMessage)
                messageList.add(externalModel)
            }
            messageList
        }
    }

    /**
     * Requests the first page by offset (skip 0 plus limit) instead of by token; the first-page
     * converter is given the channel id.
     */
    fun loadFirstPageMessages(channelId: String, stackFromEnd: Boolean, parentId: String?, isFilterByParentId: Boolean, isDeleted: Boolean?, includingTags: AmityTags, excludingTags: AmityTags, limit: Int): Single<CommentLoadResult> {
        val options: MessageQueryRequest.MessageQueryOptions = MessageQueryRequest.MessageQueryOptions()
        options.setSkip(0)
        options.setLimit(limit)
        options.setType("pagination")

        val request: MessageQueryRequest = MessageQueryRequest()
        request.setChannelId(channelId)
        request.setDeleted(isDeleted)
        request.setParentId(parentId)
        request.setFilterByParentId(isFilterByParentId)
        request.setTags(includingTags);
        request.setExcludeTags(excludingTags);
        request.setOptions(options)

        val messagePageCall = Call.create(request, MessageQueryFirstPageConverter(channelId))
        return EkoSocket.call(messagePageCall)
            .map { messages: EkoMessageAndUserListDto? ->
                val ids = messages!!.getMessages().map { it.getMessageId() }
                // With stackFromEnd true the previous token is kept, otherwise the next one; if
                // the token object or that field is missing, an empty string is returned. For
                // example, a response carrying previous "p1" and next "n1" yields "p1" when
                // stackFromEnd is true.
                val nextToken = if(stackFromEnd) {
                    messages.getToken()?.getPrevious()?: ""
                } else {
                    messages.getToken()?.getNext() ?: ""
                }
                    CommentLoadResult(nextToken, ids)
        }
    }

    /**
     * Continues from a token that an earlier page returned, so no skip or limit is set, and the
     * standard MessageQueryConverter is used.
     */
    fun loadMessages(channelId: String, stackFromEnd: Boolean, parentId: String?, isFilterByParentId: Boolean, isDeleted: Boolean?, includingTags: AmityTags, excludingTags: AmityTags, token: String): Single<CommentLoadResult> {
        val options: MessageQueryRequest.MessageQueryOptions = MessageQueryRequest.MessageQueryOptions()
        options.setToken(token)
        options.setType("pagination")

        val request: MessageQueryRequest = MessageQueryRequest()
        request.setChannelId(channelId)
        request.setDeleted(isDeleted)
        request.setParentId(parentId)
        request.setFilterByParentId(isFilterByParentId)
        request.setTags(includingTags);
        request.setExcludeTags(excludingTags);
        request.setOptions(options)

        val messagePageCall = Call.create(request, MessageQueryConverter())
        return EkoSocket.call(messagePageCall)
            .map { messages: EkoMessageAndUserListDto? ->
                val ids = messages!!.getMessages().map { it.getMessageId() }
                // Picks the token direction by the same rule as the first page, so repeated calls
                // keep moving the same way through the channel.
                val nextToken = if(stackFromEnd) {
                    messages.getToken()?.getPrevious() ?: ""
                } else {
                    messages.getToken()?.getNext() ?: ""
                }
                CommentLoadResult(nextToken, ids)
            }
    }

}
