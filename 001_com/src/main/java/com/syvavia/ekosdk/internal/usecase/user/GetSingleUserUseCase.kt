/*
 * Returns one user's stream by combining a server fetch with the repository's local observation
 * through Rx3Amity, without any composing step.
 */
package com.syvavia.ekosdk.internal.usecase.user

import com.elvivik.socialcloud.sdk.core.data.user.UserRepository
import com.elvivik.socialcloud.sdk.model.core.user.AmityUser
import com.syvavia.ekosdk.internal.util.Rx3Amity

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable

internal class GetSingleUserUseCase {
    fun execute(userId: String): Flowable<AmityUser> {
        val fetch: Completable = UserRepository().fetchUser(userId)
        val observe: Flowable<AmityUser> = UserRepository().observeUser(userId)
        // Users emitted come only from observe, as the Completable fetch carries no items.
        return Rx3Amity.safeMergeFlowableWithCompletable(observe, fetch)
    }
}
