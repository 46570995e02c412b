package com.elvivik.socialcloud.sdk.video.data.stream

import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Video streams: each answer holds the streams under `videoStreamings`, with their users and files.
 */
internal interface StreamApi {

    @POST("api/v3/video-streaming")
    fun createStream(@Body request: JsonObject): Single<JsonObject>

    @GET("api/v3/video-streaming/{streamId}")
    fun getStream(@Path("streamId") streamId: String): Single<JsonObject>

    /**
     * Ends the broadcast of the stream for good.
     */
    @POST("api/v3/video-streaming/{streamId}/dispose")
    fun disposeStream(@Path("streamId") streamId: String): Single<JsonObject>

    /**
     * Reports watch sessions; a session sent again replaces its earlier report.
     */
    @POST("api/v3/video-streaming/sessions")
    fun sendSessions(@Body request: JsonObject): Completable
}
