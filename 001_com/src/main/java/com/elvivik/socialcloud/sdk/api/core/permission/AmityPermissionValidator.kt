package com.elvivik.socialcloud.sdk.api.core.permission

import com.elvivik.socialcloud.sdk.api.core.AmityCoreClient
import com.elvivik.socialcloud.sdk.core.data.permission.PermissionRepository
import com.elvivik.socialcloud.sdk.model.core.permission.AmityPermission
import io.reactivex.rxjava3.core.Flowable

/**
 * Checks whether the current user holds [permission]; made by AmityCoreClient.hasPermission().
 */
class AmityPermissionValidator(internal val permission: AmityPermission) {

    /**
     * Emits whether the current user holds the permission network-wide (the user's own
     * permissions), again each time they change.
     */
    fun check(): Flowable<Boolean> =
        PermissionRepository().getGlobalPermission(AmityCoreClient.getUserId())
            .map { permission in it }
            .distinctUntilChanged()
}
