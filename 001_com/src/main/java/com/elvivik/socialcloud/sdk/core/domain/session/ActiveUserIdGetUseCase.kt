/*
 * Returns the signed-in user's id, read synchronously from the session repository.
 */
package com.elvivik.socialcloud.sdk.core.domain.session

import com.elvivik.socialcloud.sdk.core.data.session.SessionRepository

class ActiveUserIdGetUseCase {

    fun execute(): String = SessionRepository().getActiveUserId()
}
