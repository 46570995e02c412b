/*
 * Emits whether the current user holds a given permission in a community, through either
 * community-scoped or global permissions. Before the permission streams are subscribed, it checks
 * for a locally stored membership. If none is found, it starts a community fetch-and-save in the
 * background.
 */
package com.syvavia.ekosdk.internal.usecase.permission

import com.elvivik.socialcloud.sdk.api.core.AmityCoreClient
import com.elvivik.socialcloud.sdk.core.data.permission.PermissionRepository
import com.elvivik.socialcloud.sdk.model.core.permission.AmityPermission
import com.elvivik.socialcloud.sdk.social.data.community.CommunityRepository
import com.elvivik.socialcloud.sdk.social.data.community.membership.CommunityMembershipRepository

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

class CommunityPermissionValidatorUseCase {

    fun execute(permission: AmityPermission, communityId: String): Flowable<Boolean> {
        val userId = AmityCoreClient.getUserId()
        val communityPermissions = PermissionRepository().getCommunityPermission(communityId, userId)
        val globalPermissions = PermissionRepository().getGlobalPermission(userId)
        val ensureMembershipCached = Completable
            .fromAction {
                val membership = CommunityMembershipRepository()
                    .getMembership(communityId, userId)
                if (membership == null) {
                    // This fetch has its own subscription and is not awaited. The Completable
                    // completes, and the permission streams start, without waiting for the fetch.
                    CommunityRepository()
                        .fetchAndSave(communityId)
                        .subscribeOn(Schedulers.io())
                        .doOnError { }
                        .subscribe({ }, { })
                }
            }
            .subscribeOn(Schedulers.io())

        return ensureMembershipCached
            .andThen(
                Flowable.combineLatest(
                    communityPermissions,
                    globalPermissions
                ) { inCommunity, global ->
                    inCommunity.contains(permission) || global.contains(permission)
                }
            )
    }
}
