/*
 * Carries an optional channel id as a socket request whose method name is
 * "channel.getPermissions".
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

data class ChannelMembershipGetPermissionsRequest(
        var channelId: String? = null

) : SocketRequest {
    override fun method(): String {
        return "channel.getPermissions"
    }
}
