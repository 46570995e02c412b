/*
 * Pairs a socket request with the converter for its response; code outside the class builds
 * instances through create.
 */
package com.syvavia.ekosdk.internal.api.socket.call

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

class Call<T> protected constructor(val request: SocketRequest, val converter: ResponseConverter<T>) {
    companion object {
        fun <T> create(request: SocketRequest, converter: ResponseConverter<T>): Call<T> {
            return Call(request, converter)
        }
    }
}
