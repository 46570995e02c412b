package com.elvivik.socialcloud.sdk.core.domain.user

import com.elvivik.socialcloud.sdk.core.data.user.UserRepository
import com.elvivik.socialcloud.sdk.model.core.user.AmityUser

/**
 * The stored user of [userId], or null when none is stored.
 */
class UserGetNowUseCase {
    fun execute(userId: String): AmityUser? = UserRepository().getUser(userId)
}
