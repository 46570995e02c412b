package com.syvavia.ekosdk.internal.api

import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Completable
import retrofit2.http.Body
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Push registration of this device, by its push token.
 */
interface EkoNotificationApi {

    /**
     * Registers the device and push token that [request] holds for the user of the access token.
     */
    @POST("v1/notification")
    fun register(@Header("X-API-Key") apiKey: String, @Body request: JsonObject): Completable

    /**
     * Removes every user's push registration of the device whose token [request] holds.
     */
    @HTTP(method = "DELETE", path = "v1/notification", hasBody = true)
    fun unregisterAll(@Header("X-API-Key") apiKey: String, @Body request: JsonObject): Completable
}
