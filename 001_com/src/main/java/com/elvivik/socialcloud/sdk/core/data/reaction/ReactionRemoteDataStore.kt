/*
 * Each call first gets the ReactionApi service from AmityHttpClient and then makes exactly one
 * request. Nothing is cached or stored here.
 */
package com.elvivik.socialcloud.sdk.core.data.reaction

import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.api.AmityHttpClient
import com.syvavia.ekosdk.internal.api.dto.EkoReactionQueryDto
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

internal class ReactionRemoteDataStore {

    fun addReaction(referenceType: String, referenceId: String, reactionName: String): Single<EkoReactionQueryDto> {
        // Adding sends the reference and the name as a JSON body, while removing and querying pass
        // them as query parameters.
        val request = JsonObject().apply {
            addProperty("referenceType", referenceType)
            addProperty("referenceId", referenceId)
            addProperty("reactionName", reactionName)
        }
        return AmityHttpClient.get(ReactionApi::class).flatMap { it.addReaction(request) }
    }

    fun removeReaction(referenceType: String, referenceId: String, reactionName: String): Completable =
        AmityHttpClient.get(ReactionApi::class).flatMapCompletable { it.removeReaction(referenceType, referenceId, reactionName) }

    /**
     * ReactionMediator sets either limit or token, never both. Retrofit leaves out null query
     * parameters, so a null reactionName asks for all names.
     */
    fun queryReactions(referenceType: String, referenceId: String, reactionName: String?, limit: Int?, token: String?): Single<EkoReactionQueryDto> =
        AmityHttpClient.get(ReactionApi::class).flatMap { it.queryReactions(referenceType, referenceId, reactionName, limit, token) }
}
