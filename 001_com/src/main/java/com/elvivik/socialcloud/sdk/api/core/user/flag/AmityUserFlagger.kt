/*
 * Flags or unflags one user by passing the user ID given at construction to the user repository
 * obtained from AmityCoreClient on each call.
 */
package com.elvivik.socialcloud.sdk.api.core.user.flag

import com.elvivik.socialcloud.sdk.api.core.AmityCoreClient
import com.elvivik.socialcloud.sdk.api.core.flag.AmityFlagger
import io.reactivex.rxjava3.core.Completable

@Deprecated("Use AmityCoreClient.newUserRepository() instead")
class AmityUserFlagger(
    private val userId: String
) : AmityFlagger() {

    fun flag(): Completable = AmityCoreClient.newUserRepository().flagUser(userId)

    fun unflag(): Completable = AmityCoreClient.newUserRepository().unflagUser(userId)
}
