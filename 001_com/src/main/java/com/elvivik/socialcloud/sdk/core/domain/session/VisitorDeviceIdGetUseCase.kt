/*
 * Returns the device id used for visitor logins, from the session repository.
 */
package com.elvivik.socialcloud.sdk.core.domain.session

import com.elvivik.socialcloud.sdk.core.data.session.SessionRepository

class VisitorDeviceIdGetUseCase {

    fun execute(): String = SessionRepository().getVisitorDeviceId()
}
