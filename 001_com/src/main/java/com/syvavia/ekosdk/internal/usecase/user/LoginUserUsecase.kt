/*
 * Logs a user in through a fresh UserRepository and returns its Completable unchanged; displayName
 * and authToken may be null.
 */
package com.syvavia.ekosdk.internal.usecase.user

import com.elvivik.socialcloud.sdk.core.data.user.UserRepository

import io.reactivex.Completable

class LoginUserUsecase {
  fun execute(
      userId: String,
      displayName: String?,
      authToken: String?
  ): Completable {
    return UserRepository().login(userId, displayName, authToken)
  }
}
