/*
 * Reads a user's permissions from the local database at global, channel or community scope and turns the stored strings into AmityPermission values; each public method looks up one entity by
 * its ids, then maps its permissions through the shared converter.
 */
package com.elvivik.socialcloud.sdk.core.data.permission

import com.elvivik.socialcloud.sdk.model.core.permission.AmityPermission
import com.elvivik.socialcloud.sdk.model.core.permission.AmityPermissions
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.google.common.base.Predicates
import com.google.common.collect.FluentIterable

import io.reactivex.rxjava3.core.Flowable

internal class PermissionRepository {

    /**
     * Uses the user row's own permissions, not those of any channel or community.
     */
    fun getGlobalPermission(userId: String) : Flowable<List<AmityPermission>> {
        return UserDatabase.get()
            .userDao()
            .getById(userId)
            .map { userEntity ->
                userEntity.permissions?.run { mapToEkoPermissionList(this) }.orEmpty()
            }
    }

    /**
     * Permissions come from the user's membership in the channel, not from the user row.
     */
    fun getChannelPermission(channelId: String, userId: String) : Flowable<List<AmityPermission>> {
        return UserDatabase.get()
            .channelMembershipDao()
            .getByChannelIdAndUserIdOrNone(channelId, userId)
            .map { channelMembershipEntity -> mapToEkoPermissionList(channelMembershipEntity.permissions) }
    }

    /**
     * Same mapping, read from this user's community membership row.
     */
    fun getCommunityPermission(communityId: String, userId: String) : Flowable<List<AmityPermission>> {
        return UserDatabase.get()
            .communityMembershipDao()
            .getById(communityId, userId)
            .map { communityMembershipEntity ->
                communityMembershipEntity.permissions?.run { mapToEkoPermissionList(this) }.orEmpty()
            }
    }

    /**
     * Keeps only strings matching some AmityPermission value and drops the rest, so three stored
     * strings with one unknown yield at most two permissions, in input order.
     */
    private fun mapToEkoPermissionList(permissions: AmityPermissions): List<AmityPermission> {
        return FluentIterable.from(permissions)
            .transform { permission ->
                if (AmityPermission.values().any { it.value == permission }) {
                     permission?.let { AmityPermission.valueOf(it) }
                } else null
            }
            .filter(Predicates.notNull())
            .toList() as List<AmityPermission>
    }
}
