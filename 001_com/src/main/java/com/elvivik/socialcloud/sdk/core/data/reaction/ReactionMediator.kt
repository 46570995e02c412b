/*
 * Drives the network side of a reaction list. The first request sends only a page size and later
 * ones only a token. Each response is persisted and then turned into a query token that holds the
 * page's reaction ids. The key from keyOf together with NONCE identifies the list, so any reader
 * has to rebuild that same pair.
 */
package com.elvivik.socialcloud.sdk.core.data.reaction

import co.amity.rxbridge.toRx2
import com.syvavia.ekosdk.internal.api.dto.EkoReactionQueryDto
import com.syvavia.ekosdk.internal.data.model.EkoReactionEntity
import com.syvavia.ekosdk.internal.keycreator.QueryStreamKeyCreator
import com.syvavia.ekosdk.internal.mediator.QueryStreamMediator
import com.syvavia.ekosdk.internal.token.QueryStreamQueryToken
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Fetches the pages of the reactions on one reference, of one name when [reactionName] is set;
 * [ReactionRepository] reads them back by the same key.
 */
internal class ReactionMediator(
    private val referenceType: String,
    private val referenceId: String,
    private val reactionName: String?,
) : QueryStreamMediator<EkoReactionEntity, EkoReactionQueryDto>(NONCE, keyOf(referenceType, referenceId, reactionName)) {

    companion object {
        const val NONCE = 171

        fun keyOf(referenceType: String, referenceId: String, reactionName: String?) = object : QueryStreamKeyCreator {
            // toMap needs non-null values, so a null reactionName is stored as an empty string. As
            // a result, null and an empty name produce equal keys.
            override fun toMap(): Map<String, Any> =
                mapOf("referenceType" to referenceType, "referenceId" to referenceId, "reactionName" to reactionName.orEmpty())
        }
    }

    override fun getFirstPageRequest(pageSize: Int): Single<EkoReactionQueryDto> = request(pageSize, null)

    override fun getFetchByTokenRequest(token: String): Single<EkoReactionQueryDto> = request(null, token)

    override fun persistResponse(dto: EkoReactionQueryDto): Completable = ReactionQueryPersister().persist(dto).toRx2()

    /**
     * matchedIds keep the reactionIds in the order the server returned them.
     */
    override fun convertResponseToQueryToken(dto: EkoReactionQueryDto): QueryStreamQueryToken =
        QueryStreamQueryToken(queryStreamKeyCreator, dto.paging?.next, dto.paging?.previous, dto.reactions.map { it.reactionId })

    private fun request(limit: Int?, token: String?) =
        ReactionRemoteDataStore().queryReactions(referenceType, referenceId, reactionName, limit, token).toRx2()
}
