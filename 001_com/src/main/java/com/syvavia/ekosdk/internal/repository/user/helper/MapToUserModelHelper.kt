/*
 * Adapts a UserEntity into an AmityUser for Function-based mapping APIs, creating a new
 * UserRepositoryHelper on each apply call.
 */
package com.syvavia.ekosdk.internal.repository.user.helper

import androidx.arch.core.util.Function
import com.elvivik.socialcloud.sdk.core.user.AmityUser
import com.syvavia.ekosdk.UserEntity

internal class MapToUserModelHelper : Function<UserEntity, AmityUser> {

    override fun apply(input: UserEntity): AmityUser {
        return UserRepositoryHelper().attachDataAndMapToExternal(input)
    }
}
