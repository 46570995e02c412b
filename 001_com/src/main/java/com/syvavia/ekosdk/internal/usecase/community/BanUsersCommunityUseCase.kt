/*
 * Bans users from a community through the membership repository.
 */
package com.syvavia.ekosdk.internal.usecase.community

import com.elvivik.socialcloud.sdk.social.data.community.membership.CommunityMembershipRepository
import com.syvavia.ekosdk.internal.util.EkoPreconditions
import io.reactivex.rxjava3.core.Completable

internal class BanUsersCommunityUseCase {

    /**
     * Deferred, so a null or blank community id fails the Completable at subscription; userIds are
     * not checked.
     */
    fun execute(communityId: String, userIds: List<String>): Completable = Completable.defer {
        CommunityMembershipRepository().banUsers(EkoPreconditions.checkValidId(communityId, "communityId"), userIds)
    }
}
