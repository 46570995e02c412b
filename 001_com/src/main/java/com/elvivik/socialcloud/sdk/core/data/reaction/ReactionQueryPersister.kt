/*
 * Used both for paged query responses and for the response to adding a reaction, since both arrive
 * as EkoReactionQueryDto.
 */
package com.elvivik.socialcloud.sdk.core.data.reaction

import com.elvivik.socialcloud.sdk.common.QueryPersister
import com.elvivik.socialcloud.sdk.core.data.user.UserEntityMapper
import com.elvivik.socialcloud.sdk.core.data.user.UserLocalDataStore
import com.syvavia.ekosdk.internal.api.dto.EkoReactionQueryDto
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.model.EkoReactionEntity
import io.reactivex.rxjava3.core.Completable

/**
 * Stores the users, then the reactions of a page.
 */
internal class ReactionQueryPersister : QueryPersister<EkoReactionQueryDto>() {

    /**
     * andThen writes the reaction rows only after saveUsers completes. If saving the users fails,
     * the insert is skipped.
     */
    override fun persist(dto: EkoReactionQueryDto): Completable =
        UserLocalDataStore().saveUsers(UserEntityMapper().map(dto.users))
            .andThen(Completable.fromAction {
                // The whole page is written with one insert call, and an empty reactions list
                // yields an empty insert.
                UserDatabase.get().reactionDao().insert(dto.reactions.map { reaction ->
                    EkoReactionEntity().apply {
                        reactionId = reaction.reactionId
                        referenceType = reaction.referenceType
                        referenceId = reaction.referenceId
                        userId = reaction.userId
                        reactionName = reaction.reactionName
                        createdAt = reaction.createdAt
                        updatedAt = reaction.createdAt
                    }
                })
            })
}
