/*
 * Synchronously reports whether the current user has flagged the given user.
 */
package com.syvavia.ekosdk.internal.usecase.user

import com.elvivik.socialcloud.sdk.core.data.user.UserRepository

class IsUserFlaggedByMeUseCase {

  fun execute(userId: String): Boolean {
    // Blocks the calling thread until the first emission, and a null result reads as false.
    return UserRepository().getUserFlag(userId).blockingFirst()?.isFlagByMe ?: false
  }
}
