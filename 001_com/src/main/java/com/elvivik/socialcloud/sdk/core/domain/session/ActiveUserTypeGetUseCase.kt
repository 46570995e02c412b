/*
 * Returns the signed-in user's type, read synchronously from the session repository on the
 * caller's thread.
 */
package com.elvivik.socialcloud.sdk.core.domain.session

import com.elvivik.socialcloud.sdk.core.data.session.SessionRepository
import com.elvivik.socialcloud.sdk.model.core.user.AmityUserType

class ActiveUserTypeGetUseCase {

    fun execute(): AmityUserType = SessionRepository().getActiveUserType()
}
