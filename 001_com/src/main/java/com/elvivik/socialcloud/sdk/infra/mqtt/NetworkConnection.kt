package com.elvivik.socialcloud.sdk.infra.mqtt

import com.elvivik.socialcloud.sdk.core.session.model.NetworkConnectionEvent

/** Whether [event] says the device is back on a network with internet access. */
internal fun isInternetConnected(event: NetworkConnectionEvent): Boolean =
    event == NetworkConnectionEvent.Connected
