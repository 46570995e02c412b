package com.syvavia.ekosdk.internal.api

import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Completable
import retrofit2.http.Body
import retrofit2.http.HTTP
import retrofit2.http.Header

/**
 * Push registration of this device, by its push token.
 */
interface EkoNotificationApi {

    /**
     * Removes every user's push registration of the device whose token [request] holds.
     */
    @HTTP(method = "DELETE", path = "v1/notification", hasBody = true)
    fun unregisterAll(@Header("X-API-Key") apiKey: String, @Body request: JsonObject): Completable
}
