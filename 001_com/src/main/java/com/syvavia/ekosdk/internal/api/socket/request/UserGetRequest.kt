/*
 * A socket request with an optional list of user ids, sent under method()'s name.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

data class UserGetRequest(
    var userIds: List<String>? = null,
) : SocketRequest {

    override fun method() = "v3/user.getList"

}
