/*
 * Serves reactions on an object from the local user database as a paged Rx stream and adds or
 * deletes the current user's own reactions there. getReactionCollection picks a DAO query by
 * reference and, optionally, by reaction name. Each row is mapped to the external model through
 * the nested helper. A boundary callback with a page size of 15 is attached before the stream is
 * built. The add and remove methods act only on the local reaction DAO.
 */
package com.syvavia.ekosdk.internal.repository

import androidx.annotation.WorkerThread
import androidx.arch.core.util.Function
import androidx.paging.DataSource
import androidx.paging.PagedList
import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.core.reaction.AmityReaction
import com.elvivik.socialcloud.sdk.core.reaction.ReactionReferenceType
import com.syvavia.ekosdk.EkoObjectRepository
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.boundarycallback.AmityReactionBoundaryCallback
import com.syvavia.ekosdk.internal.data.model.EkoReactionEntity
import com.syvavia.ekosdk.internal.mapper.AmityReactionMapper
import io.reactivex.Flowable
import io.reactivex.subjects.PublishSubject

class ReactionRepository : EkoObjectRepository() {

    fun getReactionCollection(
        referenceType: ReactionReferenceType,
        referenceId: String,
        reactionName: String?
    ): Flowable<PagedList<AmityReaction>> {
        val reactionDao = UserDatabase.get().reactionDao()

        lateinit var query: DataSource.Factory<Int, EkoReactionEntity>
        // A null or empty name selects every reaction on the reference, and any other name limits
        // the query to that name.
        if (reactionName.isNullOrEmpty()) {
            query = reactionDao.getAllByReferenceId(referenceId, referenceType.value)
        } else {
            query =
                reactionDao.getAllByReferenceIdAndReactionName(
                    referenceId,
                    referenceType.value,
                    reactionName
                )
        }
        val mapper = MapToExternalModelHelper(this)
        // The mapping runs lazily as each page is loaded, so every EkoReactionEntity becomes an
        // AmityReaction through mapToExternalModel.
        val transform = query.map(mapper)

        // A new subject is made for each collection and is handed only to the boundary callback;
        // this method never emits on it.
        val delaySubject = PublishSubject.create<Boolean>()
        val boundaryCallback = AmityReactionBoundaryCallback(
            referenceId,
            referenceType,
            getDefaultPageSize(),
            delaySubject
        )

        // The boundary callback is used twice: as a map function over each mapped item, and as the
        // callback passed when the Rx collection is built.
        return createRxCollectionWithBoundaryCallback(transform.map(boundaryCallback), boundaryCallback)
    }

    fun addMyReaction(
        referenceType: ReactionReferenceType,
        referenceId: String,
        reactionName: String
    ) {
        val reactionDao = UserDatabase.get().reactionDao()
        reactionDao.insert(
            EkoReactionEntity.createMyReaction(referenceType, referenceId, reactionName)
        )
    }

    fun removeMyReaction(
        referenceType: ReactionReferenceType,
        referenceId: String,
        reactionName: String
    ) {
        val reactionDao = UserDatabase.get().reactionDao()
        // The delete key includes the signed-in user's id from AmityCoreClient, so only that
        // user's reaction with this name on this reference is removed.
        reactionDao.deleteByPrimaryKey(
            referenceId,
            referenceType.value,
            AmityCoreClient.getUserId(),
            reactionName
        )
    }

    private fun getDefaultPageSize(): Int {
        return 15
    }

    /**
     * Wraps the repository's private mapper as an androidx Function so that DataSource.Factory.map
     * can call it.
     */
    class MapToExternalModelHelper(val repository: ReactionRepository) :
        Function<EkoReactionEntity, AmityReaction> {

        override fun apply(input: EkoReactionEntity): AmityReaction {
            return repository.mapToExternalModel(input)
        }
    }

    @WorkerThread
    private fun mapToExternalModel(input: EkoReactionEntity): AmityReaction {
        return AmityReactionMapper().map(input)
    }
}
