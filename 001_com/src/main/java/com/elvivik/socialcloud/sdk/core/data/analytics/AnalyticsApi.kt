package com.elvivik.socialcloud.sdk.core.data.analytics

import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Completable
import retrofit2.http.Body
import retrofit2.http.POST

internal interface AnalyticsApi {

    /**
     * Sends a batch of events as `{"activities": [event, ...]}`.
     */
    @POST("api/v1/analytics/activities")
    fun sendActivities(@Body body: JsonObject): Completable
}
