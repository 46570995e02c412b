package com.elvivik.socialcloud.sdk.socket.model

/**
 * A request sent over the socket: the request object is the call's parameters, and method() names
 * the remote method that receives them.
 */
interface SocketRequest {
    fun method(): String
}
