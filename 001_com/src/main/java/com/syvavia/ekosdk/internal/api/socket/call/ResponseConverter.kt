/*
 * Turns a raw socket response into a typed result, possibly throwing IOException.
 */
package com.syvavia.ekosdk.internal.api.socket.call

import com.elvivik.socialcloud.sdk.socket.model.SocketResponse
import java.io.IOException

@Suppress("EXPERIMENTAL_API_USAGE")
interface ResponseConverter<T> {
    @Throws(IOException::class)
    fun convert(response: SocketResponse): T
}
