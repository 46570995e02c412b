package com.elvivik.socialcloud.sdk.core.session.model

/**
 * Whether the device currently has a network that offers internet access.
 */
sealed class NetworkConnectionEvent {
    object Connected : NetworkConnectionEvent()
    object Disconnected : NetworkConnectionEvent()
}
