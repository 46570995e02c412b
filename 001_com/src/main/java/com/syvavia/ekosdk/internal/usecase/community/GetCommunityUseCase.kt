/*
 * Validates a community ID, then returns the repository's community stream, passing each emitted
 * community through the composer use case before it reaches the caller.
 */
package com.syvavia.ekosdk.internal.usecase.community

import com.elvivik.socialcloud.sdk.model.social.community.AmityCommunity
import com.elvivik.socialcloud.sdk.social.data.community.CommunityRepository
import com.elvivik.socialcloud.sdk.social.domain.community.CommunityComposerUseCase
import com.syvavia.ekosdk.internal.util.EkoPreconditions

import io.reactivex.rxjava3.core.Flowable

internal class GetCommunityUseCase{
    fun execute(communityId: String): Flowable<AmityCommunity> {
        // Runs at call time, before any repository or stream is built.
        EkoPreconditions.checkValidParameter(communityId, "communityId")

        val flowable = CommunityRepository()
            .getCommunity(communityId)
            .map { community -> CommunityComposerUseCase().execute(community) }

        return flowable
    }
}
