/*
 * Forwards the given community IDs to CommunityRepository and returns its Flowable of join-request
 * lists unchanged.
 */
package com.elvivik.socialcloud.sdk.social.domain.community

import com.elvivik.socialcloud.sdk.model.social.community.AmityJoinRequest
import com.elvivik.socialcloud.sdk.social.data.community.CommunityRepository
import io.reactivex.rxjava3.core.Flowable

class GetLatestJoinRequestUseCase {

    fun execute(communityIds: List<String>): Flowable<List<AmityJoinRequest>> {
        // Builds a fresh repository on every call; no instance is kept between calls.
        return CommunityRepository().getLatestJoinRequest(communityIds)
    }
}
