package com.elvivik.socialcloud.sdk.core.reaction

import com.elvivik.socialcloud.sdk.socket.AmitySocketException
import com.elvivik.socialcloud.sdk.socket.model.SocketRequest
import com.elvivik.socialcloud.sdk.socket.model.SocketResponse
import com.syvavia.ekosdk.internal.api.EkoSocket
import com.syvavia.ekosdk.internal.api.socket.call.Call
import com.syvavia.ekosdk.internal.api.socket.call.ResponseConverter
import com.syvavia.ekosdk.internal.api.socket.request.AddReactionRequest
import com.syvavia.ekosdk.internal.api.socket.request.RemoveReactionRequest
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.dao.EkoReactionDao
import com.syvavia.ekosdk.internal.data.model.EkoReactionEntity
import com.syvavia.ekosdk.internal.util.EkoPreconditions
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.io.IOException

/**
 * The AmityBaseReactor manages reactions on a referenced entity such as a comment, message, or post.
 * It handles adding and removing reactions in both the local Reaction Database and via Socket Requests.
 *
 * Note: This class is abstract. Use a subclass of AmityBaseReactor instead.
 *
 */
abstract class AmityBaseReactor internal constructor(
    internal val referenceType: ReactionReferenceType,
    internal val referenceId: String
) {

    protected fun getReactionDao(): EkoReactionDao {
        // The DAO is looked up on every call rather than held in a field.
        return UserDatabase.get().reactionDao()
    }

    /**
     * Adds a reaction and returns a Completable that completes when the operation is done.
     *
     * @param reactionName The name of the reaction to be added.
     * @return Completable Completable that completes after the reaction is added
     */
    fun addReaction(reactionName: String): Completable {
        // Validation runs eagerly when the method is called, not on subscription, so an invalid
        // name throws before any Completable is returned.
        EkoPreconditions.checkValidParameter(reactionName, "reactionName")
        // Adding is idempotent: if my reaction with this name already exists locally, this
        // completes without any local or remote change.
        return getMyReaction(reactionName) //Get my reaction based on the reactionName and referenceId
            .subscribeOn(Schedulers.io())//Subscribe the operation to the IO scheduler
            .isEmpty//Check if the reaction is empty
            .flatMapCompletable { isEmpty ->
                if (isEmpty) {//If the reaction is empty, create the reaction from its primary keys

                    // This one entity drives both the local increment and the fields of the add
                    // request, so the revert touches the same row.
                    val reaction = createReactionFromPrimaryKeys(reactionName)
                    //Store the reaction to local reaction database first
                    addReactionOptimistically(reaction)
                        //and then send request to increment the reaction to server after the local reaction is added
                        .concatWith(incrementRemoteReaction(reaction))
                } else {
                    Completable.complete()
                }
            }
    }

    /**
     * Removes a reaction and returns a Completable that completes when the operation is done.
     *
     * @param reactionName The name of the reaction to be removed.
     * @return Completable Completable that completes after the reaction is removed
     */
    fun removeReaction(reactionName: String): Completable {
        EkoPreconditions.checkValidParameter(reactionName, "reactionName")
        // If no local reaction matches, the Maybe is empty and this completes without a local
        // change or a socket request.
        return getMyReaction(reactionName)//Get my reaction based on the reactionName and referenceId
            .subscribeOn(Schedulers.io())//Subscribe the operation to the IO scheduler
            .flatMapCompletable { removingReaction ->
                //Remove the local reaction to local reaction database first
                removeReactionOptimistically(removingReaction)
                    //and then send request to decrement the reaction to server after the local reaction is removed
                    .concatWith(decrementRemoteReaction(removingReaction))
            }
    }

    /**
     * Creates a reaction entity from the primary keys of the referenced entity.
     *
     * @param reactionName The name of the reaction.
     * @return The reaction entity with the primary key values set.
     */
    protected abstract fun createReactionFromPrimaryKeys(reactionName: String): EkoReactionEntity

    /**
     * Gets my reaction matching the reference and the reaction name.
     *
     * @param reactionName The name of the reaction.
     * @return Maybe containing the reaction entity if there is one
     */
    private fun getMyReaction(reactionName: String): Maybe<EkoReactionEntity> {
        return getReactionDao()
            .getMyReactionByReferenceIdAndReactionName(
                referenceId,
                referenceType.value,
                reactionName
            )
    }

    /**
     * Adds a reaction locally.
     *
     * @param reaction The reaction entity to be added.
     * @return Completable that completes when the reaction is added locally.
     */
    private fun addReactionOptimistically(reaction: EkoReactionEntity): Completable {
        return incrementLocalReaction(reaction)
    }

    /**
     * Removes a reaction locally.
     *
     * @param reaction The reaction entity to be removed.
     * @return Completable that completes when the reaction is removed locally
     */
    private fun removeReactionOptimistically(reaction: EkoReactionEntity): Completable {
        return decrementLocalReaction(reaction)
    }

    /**
     * Reverts the local addition of a reaction in the event of a failure
     *
     * @param reaction @[EkoReactionEntity]
     * @return Completable that completes when the reaction is reverted
     */
    private fun revertOptimisticallyAddedReaction(reaction: EkoReactionEntity): Completable {
        // Undoing an add is just a local decrement, so it relies on the subclass increment and
        // decrement being exact inverses.
        return decrementLocalReaction(reaction)
    }

    /**
     * Reverts the local removal of a reaction in the event of a failure
     *
     * @param reaction @[EkoReactionEntity]
     * @return Completable that completes when the reaction is reverted
     */
    private fun revertOptimisticallyRemovedReaction(reaction: EkoReactionEntity): Completable {
        // Undoing a remove re-increments with the same entity that was decremented, which restores
        // the prior local count.
        return incrementLocalReaction(reaction)
    }

    /**
     * Increments the count of a reaction in the local database
     *
     * @param reaction @[EkoReactionEntity]
     * @return Completable that completes when the reaction is incremented
     */
    protected abstract fun incrementLocalReaction(reaction: EkoReactionEntity): Completable

    /**
     * Decrements the count of a reaction in the local database
     *
     * @param reaction @[EkoReactionEntity]
     * @return Completable that completes when the reaction is decremented
     */
    protected abstract fun decrementLocalReaction(reaction: EkoReactionEntity): Completable

    /**
     * Sends a socket request to add a reaction
     *
     * @param addingReaction @[EkoReactionEntity] The added reaction to be sent in the socket request.
     * @return A Completable that completes when the request succeeds; on error the local change is reverted.
     */
    private fun incrementRemoteReaction(addingReaction: EkoReactionEntity): Completable {
        // The reference id and name come from the entity, but the reference type always comes from
        // this reactor.
        val request = AddReactionRequest(
            addingReaction.referenceId,
            referenceType.value,
            addingReaction.reactionName
        )
        // Any socket failure, including the IOException from the converter, triggers the local
        // revert. The caller then sees normal completion unless the revert itself fails.
        return EkoSocket.call(Call.create(request, getResponseConverter(request)))
            .ignoreElement()
            .onErrorResumeNext {
                //if there is error in the operation, revert the reaction change locally
                revertOptimisticallyAddedReaction(addingReaction)
            }
    }

    /**
     * Sends a socket request to remove a reaction
     *
     * @param removingReaction @[EkoReactionEntity] The removed reaction to be sent in the socket request.
     * @return A Completable that completes when the request succeeds; on error the local change is reverted.
     */
    private fun decrementRemoteReaction(removingReaction: EkoReactionEntity): Completable {
        val request = RemoveReactionRequest(
            removingReaction.referenceId,
            referenceType.value,
            removingReaction.reactionName
        )
        // Same as for adding: on failure the local decrement is undone by an increment, and the
        // caller sees completion rather than the error.
        return EkoSocket.call(Call.create(request, getResponseConverter(request)))
            .ignoreElement()
            .onErrorResumeNext {
                //if there is error in the operation, revert the reaction change locally
                revertOptimisticallyRemovedReaction(removingReaction)
            }
    }


    /**
 * Converter for socket response
 *
 * @param request used to log an invalid socket response
 * @return a callback that converts the socket response to a boolean. If the response is successful,
 * the callback will return true; otherwise, it will throw an IOException.
 */
private fun getResponseConverter(request: SocketRequest): ResponseConverter<Boolean> {
    return object : ResponseConverter<Boolean> {
        override fun convert(response: SocketResponse): Boolean {
            // A non-success response is logged and rethrown as an IOException wrapping the socket
            // exception. The call then fails and the revert path runs.
            if (response.isSuccess) {
                return true
            }
                val error =
                    String.format("error: request %s response: %s", request, response)
                val e = AmitySocketException.create(error, response)
                Timber.tag(TAG).e(e)
                throw IOException(e)
        }
    }
}

    companion object {
        /**
         * Used as the Timber tag when an unsuccessful socket response is logged.
         */
        internal val TAG = AmityBaseReactor::class.java.simpleName
    }
}
