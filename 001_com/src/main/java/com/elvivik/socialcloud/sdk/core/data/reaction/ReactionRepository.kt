/*
 * Reads and writes reactions on messages, posts and comments. The paged list pairs a
 * ReactionMediator, which fetches and persists pages, with a paging source over the reaction table
 * built from the same key and nonce. Each row is mapped to AmityReaction along with its user.
 * Adding and removing go to the server first, then update the reaction table and the counts kept
 * on the stored message, post or comment. saveMyReactions aligns the current user's stored names
 * with a list from the server.
 */
package com.elvivik.socialcloud.sdk.core.data.reaction

import androidx.paging.ExperimentalPagingApi
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import co.amity.rxbridge.toRx3
import co.amity.rxremotemediator.AmityPagingDao
import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.core.data.user.UserRepository
import com.elvivik.socialcloud.sdk.core.domain.session.ActiveUserIdGetUseCase
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReaction
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionMap
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionReferenceType
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.model.EkoReactionEntity
import com.syvavia.ekosdk.internal.paging.QueryStreamPagerCreator
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable

@OptIn(ExperimentalPagingApi::class)
internal class ReactionRepository {

    /** The reactions on a reference, of [reactionName] only when it is set, in server order. */
    fun getReactionPagingData(
        referenceType: AmityReactionReferenceType,
        referenceId: String,
        reactionName: String?,
    ): Flowable<PagingData<AmityReaction>> {
        // An empty name is treated like null, so both ask for every reaction name and share one
        // key.
        val name = reactionName?.takeIf { it.isNotEmpty() }
        val dao = UserDatabase.get().reactionDao()
        // The page size is 15. The pagingSourceFactory lambda runs for each new PagingSource, and
        // its key map and NONCE must equal the mediator's so the stored paging ids match.
        // reactionName joins the row filter only when it is set.
        return QueryStreamPagerCreator(
            pagingConfig = PagingConfig(15),
            queryStreamMediator = ReactionMediator(referenceType.value, referenceId, name),
            pagingSourceFactory = {
                dao.queryPagingData(
                    dao.generateSqlQuery(
                        tableName = "reaction",
                        primaryKeyColumnName = "reactionId",
                        additionalPrimaryKeys = mapOf("referenceType" to referenceType.value, "referenceId" to referenceId) +
                            (name?.let { mapOf("reactionName" to it) } ?: emptyMap()),
                        queryParameters = ReactionMediator.keyOf(referenceType.value, referenceId, name).toMap(),
                        nonce = ReactionMediator.NONCE,
                        order = AmityPagingDao.Order.ASC,
                    )
                )
            },
            modelMapper = object : ModelMapper<EkoReactionEntity, AmityReaction>() {
                // referenceType becomes null when no enum value matches the stored string. The
                // user is looked up through UserRepository for each mapped row.
                override fun map(entity: EkoReactionEntity) = AmityReaction(
                    entity.reactionId,
                    entity.reactionName,
                    AmityReactionReferenceType.values().firstOrNull { it.value == entity.referenceType },
                    entity.referenceId,
                    entity.userId,
                    UserRepository().getUser(entity.userId),
                    entity.createdAt,
                )
            }
        ).create().toRx3()
    }

    /**
     * Adds the current user's reaction on the server, then stores it and counts it on the stored
     * message or post.
     */
    fun addReaction(referenceType: AmityReactionReferenceType, referenceId: String, reactionName: String): Completable =
        ReactionRemoteDataStore().addReaction(referenceType.value, referenceId, reactionName)
            .flatMapCompletable(ReactionQueryPersister()::persist)
            .andThen(Completable.fromAction { countLocally(referenceType, referenceId, reactionName, 1) })

    /**
     * Removes the current user's reaction on the server, then from the store and from the counts of
     * the stored message or post.
     */
    fun removeReaction(referenceType: AmityReactionReferenceType, referenceId: String, reactionName: String): Completable =
        ReactionRemoteDataStore().removeReaction(referenceType.value, referenceId, reactionName)
            .andThen(Completable.fromAction {
                // The row is keyed by the reference, the active user and the name. This runs only
                // after the server call succeeds, because andThen skips it on failure.
                UserDatabase.get().reactionDao()
                    .deleteByPrimaryKey(referenceId, referenceType.value, ActiveUserIdGetUseCase().execute(), reactionName)
                // This runs after the delete in the same action and lowers the counts by one.
                countLocally(referenceType, referenceId, reactionName, -1)
            })

    /** The current user's reaction names on a post or comment, as stored. */
    fun getMyReactionNames(referenceType: AmityReactionReferenceType, referenceId: String): List<String> =
        UserDatabase.get().reactionDao()
            .getAllMyReactionsByReferenceTypeAndReferenceIdNow(referenceType.value, referenceId)
            .map { it.reactionName }

    /** Makes [names] the current user's stored reactions on a reference, as the server sent them. */
    fun saveMyReactions(referenceType: AmityReactionReferenceType, referenceId: String, names: List<String>) {
        // The active user id is read once, outside the transaction.
        val db = UserDatabase.get()
        val userId = ActiveUserIdGetUseCase().execute()
        // Deletes and inserts happen in one transaction, so readers never see only half of the
        // change.
        db.runInTransaction {
            val stored = db.reactionDao().getAllByUserNow(referenceType.value, referenceId, userId)
            // For example, with stored like and love and names love and wow, like is deleted, wow
            // is inserted and love is left unchanged.
            stored.filter { it.reactionName !in names }
                .forEach { db.reactionDao().deleteByPrimaryKey(referenceId, referenceType.value, userId, it.reactionName) }
            // The new rows get only the reference, the user and the name.
            db.reactionDao().insert(names.filter { name -> stored.none { it.reactionName == name } }.map { name ->
                EkoReactionEntity().also {
                    it.referenceType = referenceType.value
                    it.referenceId = referenceId
                    it.userId = userId
                    it.reactionName = name
                }
            })
        }
    }

    /** Adds [delta] to the count of [reactionName] and to the total on the stored reference. */
    private fun countLocally(referenceType: AmityReactionReferenceType, referenceId: String, reactionName: String, delta: Int) {
        val db = UserDatabase.get()
        // counted() returns a new map. For example, {like=2} with delta -1 gives {like=1}, while
        // {like=1} with delta -1 removes the key instead of keeping 0. A missing name with delta 1
        // becomes 1.
        fun AmityReactionMap.counted() = AmityReactionMap(toMutableMap().apply {
            val count = (get(reactionName) ?: 0) + delta
            if (count > 0) put(reactionName, count) else remove(reactionName)
        })
        // Each row is read and written back inside one transaction.
        db.runInTransaction {
            when (referenceType) {
                // A message whose event of this reaction came first already counts it.
                AmityReactionReferenceType.MESSAGE -> db.messageDao().getByIdNow(referenceId)?.takeIf { (reactionName in it.myReactions) != (delta > 0) }?.let { message ->
                    message.reactions = message.reactions.counted()
                    // maxOf keeps the total from dropping below zero.
                    message.reactionCount = maxOf(0, message.reactionCount + delta)
                    // Only messages track myReactions, and the takeIf above reads it. Adding a
                    // name already present, or removing one that is absent, leaves the message
                    // untouched.
                    message.myReactions = if (delta > 0) message.myReactions + reactionName else message.myReactions - reactionName
                    db.messageDao().update(message)
                }
                // Posts and comments have no such guard, so every call shifts their counts. When
                // no stored row exists, nothing is updated.
                AmityReactionReferenceType.POST -> db.postDao().getByIdNow(referenceId)?.let { post ->
                    post.reactions = post.reactions.counted()
                    post.reactionCount = maxOf(0, post.reactionCount + delta)
                    db.postDao().update(post)
                }
                AmityReactionReferenceType.COMMENT -> db.commentDao().getByIdNow(referenceId)?.let { comment ->
                    comment.reactions = comment.reactions.counted()
                    comment.reactionCount = maxOf(0, comment.reactionCount + delta)
                    db.commentDao().update(comment)
                }
            }
        }
    }
}
