/*
 * Lists the users the current user blocks. It waits for the blocking-user sync engine's fetch,
 * then reads the blocking follow records and turns each one into a composed AmityUser.
 */
package com.syvavia.ekosdk.internal.usecase.user

import com.elvivik.socialcloud.sdk.core.CoreClient
import com.elvivik.socialcloud.sdk.core.data.follow.FollowRepository
import com.elvivik.socialcloud.sdk.core.data.user.UserRepository
import com.elvivik.socialcloud.sdk.core.domain.user.UserComposerUseCase
import com.elvivik.socialcloud.sdk.model.core.user.AmityUser
import io.reactivex.rxjava3.core.Single

class GetAllBlockingUsersUseCase {
    
    fun execute(): Single<List<AmityUser>> {
        val engine = CoreClient.blockingUserSyncEngine
            ?: return Single.error(IllegalStateException("BlockingUserSyncEngine not initialized"))
        // ensureFetched must complete before the repository read. Users not found locally are
        // dropped by mapNotNull, so the list can be shorter than the records.
        return engine.ensureFetched()
            .andThen(FollowRepository().getAllBlockingUsers())
            .map { followEntities ->
                followEntities.mapNotNull { followEntity ->
                        UserRepository()
                                .getUser(followEntity.sourceUserId)
                                ?.also { UserComposerUseCase().execute(it) }
                    }
            }
    }
}
