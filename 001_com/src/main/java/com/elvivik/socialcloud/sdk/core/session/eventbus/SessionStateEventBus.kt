/*
 * Session state bus whose currentEvent backs SessionComponent.getSessionState.
 */
package com.elvivik.socialcloud.sdk.core.session.eventbus

import com.elvivik.socialcloud.sdk.core.session.model.SessionState

class SessionStateEventBus : BaseStateEventBus<SessionState>()
