package com.elvivik.socialcloud.sdk.video.data.stream

import com.elvivik.socialcloud.sdk.dto.video.EkoStreamListDto
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.api.dto.EkoStreamQueryDto
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Video streams: each answer holds the streams under `videoStreamings`, with their users and files.
 */
internal interface StreamApi {

    @POST("api/v3/video-streaming")
    fun createStream(@Body request: JsonObject): Single<JsonObject>

    @GET("api/v3/video-streaming/{streamId}")
    fun getStream(@Path("streamId") streamId: String): Single<JsonObject>

    @GET("api/v3/video-streaming/{streamId}")
    fun getStreamList(@Path("streamId") streamId: String): Single<EkoStreamListDto>

    /**
     * The streams in any of [statuses], newest first, a page at a time.
     */
    @GET("api/v3/video-streaming")
    fun queryStreams(
        @Query("statuses[]") statuses: List<String>,
        @Query("options[limit]", encoded = true) limit: Int?,
        @Query("options[token]", encoded = true) token: String?,
    ): Single<EkoStreamQueryDto>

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
