/*
 * Keeps messages in the message table through messageDao. It saves server messages, creates
 * messages made here before they are sent, and changes their sync state and marker hash. Reads are
 * offered as direct calls, Flowables and paging sources. Filters for lists, paging and
 * latest-message streams all come from MessageKeyCreator, so the same arguments select the same
 * rows. Ordering is by channelSegment everywhere except getLatestMessage, which orders by
 * updatedAt.
 */
package com.elvivik.socialcloud.sdk.chat.data.message

import android.net.Uri
import androidx.paging.PagingSource
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxbridge.toRx3
import co.amity.rxremotemediator.AmityPagingId
import com.elvivik.socialcloud.sdk.api.chat.message.query.AmityMessageQuerySortOption
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelLocalDataStore
import com.elvivik.socialcloud.sdk.chat.data.message.paging.MessageKeyCreator
import com.elvivik.socialcloud.sdk.core.data.session.SessionLocalDataStore
import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.EkoMessageEntity
import com.syvavia.ekosdk.internal.api.dto.EkoMentioneesDto
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.converter.DateTimeTypeConverter
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import org.amity.types.ObjectId
import org.joda.time.DateTime

internal class MessageLocalDataStore {

    /**
     * A getter, so each use asks UserDatabase.get() again instead of holding one DAO.
     */
    private val messageDao get() = UserDatabase.get().messageDao()

    fun getMessage(messageId: String): EkoMessageEntity? = messageDao.getByIdNow(messageId)

    /**
     * The stored message, again after each change; nothing while it is not stored.
     */
    fun observeMessage(messageId: String): Flowable<EkoMessageEntity> =
        messageDao.getById(messageId).toRx3().filter { it.isNotEmpty() }.map { it.first() }

    fun saveMessages(messages: List<EkoMessageEntity>): Completable = Completable.fromAction { messageDao.insert(messages) }

    /**
     * Stores a message made here, before it is sent: it gets a new id, the current user as its
     * creator and the segment after the sub-channel's latest, and waits in the CREATED state.
     */
    fun createMessage(
        subChannelId: String,
        parentId: String?,
        type: String,
        data: JsonObject,
        metadata: JsonObject?,
        tags: AmityTags,
        fileUri: Uri?,
        mentionees: List<AmityMentioneeTarget>
    ): Single<EkoMessageEntity> = Single.fromCallable {
        // A sub-channel that is not stored falls back to using its own id as the channel id.
        val channelId = UserDatabase.get().subChannelDao().getByIdNow(subChannelId)?.channelId ?: subChannelId
        EkoMessageEntity().apply {
            // The id comes from a fresh ObjectId in hex, so the message has its id before the
            // server ever sees it.
            messageId = ObjectId.get().toHexString()
            this.channelId = channelId
            this.subChannelId = subChannelId
            channelType = ChannelLocalDataStore().getChannel(channelId)?.channelType
            userId = SessionLocalDataStore().getActiveUserId()
            this.parentId = parentId
            // Example: if the highest stored segment in the sub-channel is 41, the new message
            // gets 42; with no stored segment it gets 1.
            channelSegment = (messageDao.getHighestSegment(subChannelId) ?: 0) + 1
            dataType = type
            // The data is deep-copied before fileUri is added, so the caller's JsonObject stays
            // unchanged.
            this.data = data.deepCopy().apply { fileUri?.let { addProperty("fileUri", it.toString()) } }
            this.metadata = metadata
            this.tags = tags
            this.mentionees = mentionees.map { EkoMentioneesDto(it.type, it.targetIds) }
            syncState = AmityMessage.State.CREATED.stateName
            createdAt = DateTime.now()
            // Both timestamps hold the same DateTime.now() value.
            updatedAt = createdAt
        }.also { messageDao.insert(it) }
    }

    fun updateMessageState(messageId: String, state: AmityMessage.State): Completable =
        Completable.fromAction { messageDao.updateSyncState(messageId, state.stateName) }

    fun hardDeleteMessage(messageId: String): Completable = Completable.fromAction { messageDao.deleteById(messageId) }

    /**
     * Runs right away on the calling thread, unlike the Completable methods around it, and removes
     * every row in the FAILED state.
     */
    fun cleanUpFailedMessages() = messageDao.deleteBySyncState(AmityMessage.State.FAILED.stateName)

    /**
     * MessageMarkerRepository passes System.nanoTime() here, so the row changes and its observers
     * read it again.
     */
    fun updateMarkerHash(messageId: String, hash: Int) = messageDao.updateMarkerHash(messageId, hash)

    /**
     * A null isDeleted adds no deletion clause, while true or false becomes isDeleted = 1 or 0.
     * Empty results are filtered out, so nothing is emitted while the sub-channel has no message.
     */
    fun observeLatestMessage(subChannelId: String, isDeleted: Boolean?): Flowable<EkoMessageEntity> =
        messageDao.observe(
            SimpleSQLiteQuery(
                "SELECT * FROM message WHERE subChannelId = ?" +
                    (isDeleted?.let { " AND isDeleted = ${if (it) 1 else 0}" } ?: "") +
                    " ORDER BY channelSegment DESC LIMIT 1",
                arrayOf(subChannelId)
            )
        ).toRx3().filter { it.isNotEmpty() }.map { it.first() }

    fun observeMessages(
        subChannelId: String,
        isFilterByParentId: Boolean,
        parentId: String?,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        isDeleted: Boolean?,
        type: String?,
        sortOption: AmityMessageQuerySortOption
    ): Flowable<List<EkoMessageEntity>> {
        // Only the key creator's WHERE clause is used; the sort option is applied through the
        // order below.
        val filter = MessageKeyCreator(
            subChannelId, isFilterByParentId, parentId, includingTags, excludingTags, isDeleted, sortOption, type, null, null
        ).getFilterQuery()
        // FIRST_CREATED lists the lowest segment first; any other option lists the highest first.
        val order = if (sortOption == AmityMessageQuerySortOption.FIRST_CREATED) "ASC" else "DESC"
        return messageDao.observe(SimpleSQLiteQuery("SELECT * FROM message WHERE $filter ORDER BY channelSegment $order")).toRx3()
    }

    /**
     * Unlike observeMessages, this passes aroundMessageId and trxId to the key creator, and
     * sortOption also goes to the paging DAO.
     */
    fun getMessagePagingSource(
        subChannelId: String,
        isFilterByParentId: Boolean,
        parentId: String?,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        isDeleted: Boolean?,
        sortOption: AmityMessageQuerySortOption,
        type: String?,
        aroundMessageId: String?,
        trxId: String?
    ): PagingSource<Int, EkoMessageEntity> = UserDatabase.get().messagePagingDao().getMessagePagingSource(
        MessageKeyCreator(
            subChannelId, isFilterByParentId, parentId, includingTags, excludingTags, isDeleted, sortOption, type, aroundMessageId, trxId
        ),
        sortOption
    )

    /**
     * The most recently changed message that matches the query but is not among its fetched ids,
     * and that changed after this call; with [isUnsyncedOnly], only messages not synced yet.
     */
    fun getLatestMessage(
        subChannelId: String,
        isFilterByParentId: Boolean,
        parentId: String?,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        isDeleted: Boolean?,
        type: String?,
        dynamicQueryStreamKeyCreator: DynamicQueryStreamKeyCreator,
        nonce: Int,
        isUnsyncedOnly: Boolean
    ): Flowable<EkoMessageEntity> = Flowable.defer {
        // The filter is built with LAST_CREATED, while the order below is by updatedAt whatever
        // sort the caller's query uses.
        val filter = MessageKeyCreator(
            subChannelId, isFilterByParentId, parentId, includingTags, excludingTags, isDeleted,
            AmityMessageQuerySortOption.LAST_CREATED, type, null, null
        ).getFilterQuery()
        // Because of defer, now is taken at each subscription and converted with
        // DateTimeTypeConverter to the string form bound to the updatedAt > ? comparison.
        val now = DateTimeTypeConverter().dateTimeToString(DateTime.now())
        // Example: with isUnsyncedOnly, a message in the CREATED or FAILED state can come out, but
        // a SYNCED one cannot.
        val unsynced = if (isUnsyncedOnly) " AND syncState != '${AmityMessage.State.SYNCED.stateName}'" else ""
        // The key creator's hash and the nonce select this query's rows in amity_paging_id, so ids
        // already paged are skipped. Only the single most recently updated row is emitted, and an
        // empty result emits nothing.
        messageDao.observe(
            SimpleSQLiteQuery(
                "SELECT * FROM message WHERE $filter$unsynced AND updatedAt > ?" +
                    " AND messageId NOT IN (SELECT id FROM amity_paging_id WHERE hash = ? AND nonce = ?)" +
                    " ORDER BY updatedAt DESC LIMIT 1",
                arrayOf(now, AmityPagingId.hash(dynamicQueryStreamKeyCreator.toMap()), nonce)
            )
        ).toRx3().filter { it.isNotEmpty() }.map { it.first() }
    }

    /**
     * The ids of the stored messages of the same sub-channel next to [messageId], in segment order.
     */
    fun findCacheAroundMessage(messageId: String): Single<List<String>> = Single.fromCallable {
        // An unknown id gives an empty list rather than an error.
        val message = messageDao.getByIdNow(messageId) ?: return@fromCallable emptyList<String>()
        // With AROUND at 20, a message at segment 100 gives the stored ids from segments 80
        // through 120, its own included.
        messageDao.queryNow(
            SimpleSQLiteQuery(
                "SELECT * FROM message WHERE subChannelId = ? AND channelSegment BETWEEN ? AND ? ORDER BY channelSegment",
                arrayOf(message.subChannelId, message.channelSegment - AROUND, message.channelSegment + AROUND)
            )
        ).map { it.messageId }
    }

    companion object {
        /**
         * The segment distance on each side that findCacheAroundMessage covers.
         */
        private const val AROUND = 20
    }
}
