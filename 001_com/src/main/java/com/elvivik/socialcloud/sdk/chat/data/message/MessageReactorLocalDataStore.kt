package com.elvivik.socialcloud.sdk.chat.data.message

import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.model.EkoReactionEntity
import io.reactivex.rxjava3.core.Completable
import org.joda.time.DateTime

/**
 * One user's reaction of [reactionName] on a message, as a message payload lists its reactors.
 */
internal class LocalMessageReactorEntity {
    var id: String = ""
    var messageId: String = ""
    var userId: String = ""
    var displayName: String? = null
    var reactionName: String = ""
    var reactAt: DateTime? = null
}

/**
 * Keeps the reactors of messages in the reaction table, where message reaction lists read them.
 */
internal class MessageReactorLocalDataStore {

    fun saveReactor(reactor: LocalMessageReactorEntity): Completable = Completable.fromAction {
        UserDatabase.get().reactionDao().insert(EkoReactionEntity().apply {
            reactionId = reactor.id
            referenceType = REFERENCE_TYPE
            referenceId = reactor.messageId
            userId = reactor.userId
            reactionName = reactor.reactionName
            createdAt = reactor.reactAt
            updatedAt = reactor.reactAt
        })
    }

    fun deleteReactor(messageId: String, userId: String, reactionName: String): Completable = Completable.fromAction {
        UserDatabase.get().reactionDao().deleteByPrimaryKey(messageId, REFERENCE_TYPE, userId, reactionName)
    }

    private companion object {
        const val REFERENCE_TYPE = "message"
    }
}
