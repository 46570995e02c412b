/*
 * Takes the given roles away from the given users of a community through the membership
 * repository.
 */
package com.syvavia.ekosdk.internal.usecase.community

import com.elvivik.socialcloud.sdk.social.data.community.membership.CommunityMembershipRepository
import com.syvavia.ekosdk.internal.util.EkoPreconditions
import io.reactivex.rxjava3.core.Completable

internal class RemoveRolesUseCase {

    /**
     * Deferred, so a null or blank community id fails the Completable at subscription, not here.
     */
    fun execute(communityId: String, roles: List<String>, userIds: List<String>): Completable = Completable.defer {
        CommunityMembershipRepository().removeRoles(EkoPreconditions.checkValidId(communityId, "communityId"), roles, userIds)
    }
}
