/*
 * Provides moderation actions for one community: granting and revoking roles, and banning and
 * unbanning users. Each method passes the stored community id and its own arguments to a matching
 * use case. It then converts the result with toV2 into an io.reactivex Completable.
 */
package com.elvivik.socialcloud.sdk.social.community

import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.community.AddRolesUseCase
import com.syvavia.ekosdk.internal.usecase.community.BanUsersCommunityUseCase
import com.syvavia.ekosdk.internal.usecase.community.RemoveRolesUseCase
import com.syvavia.ekosdk.internal.usecase.community.UnBanUsersCommunityUseCase
import io.reactivex.Completable

class AmityCommunityModeration(private val communityId: String) {

    /**
     * Wraps the single role in a one-element list and delegates to addRoles, so both paths run the
     * same use case.
     */
    @Deprecated("This method is deprecated", ReplaceWith("AmitySocialClient.newCommunityRepository().moderation().addRoles()"))
    fun addRole(role: String, userIds: List<String>): Completable {
       return addRoles(listOf(role), userIds)
    }

    /**
     * Uses the same single-role wrapping as addRole and delegates to removeRoles.
     */
    @Deprecated("This method is deprecated", ReplaceWith("AmitySocialClient.newCommunityRepository().moderation().removeRoles()"))
    fun removeRole(role: String, userIds: List<String>): Completable {
        return removeRoles(listOf(role), userIds)
    }

    fun addRoles(roles: List<String>, userIds: List<String>): Completable {
        return AddRolesUseCase().execute(communityId, roles, userIds).toV2()
    }

    fun removeRoles(roles: List<String>, userIds: List<String>): Completable {
        return RemoveRolesUseCase().execute(communityId, roles, userIds).toV2()
    }

    fun banUsers(userIds: List<String>): Completable {
        return BanUsersCommunityUseCase().execute(communityId, userIds).toV2()
    }

    fun unbanUsers(userIds: List<String>): Completable {
        return UnBanUsersCommunityUseCase().execute(communityId, userIds).toV2()
    }

}
