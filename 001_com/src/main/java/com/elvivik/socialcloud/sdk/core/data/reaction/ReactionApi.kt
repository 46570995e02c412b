package com.elvivik.socialcloud.sdk.core.data.reaction

import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.api.dto.EkoReactionQueryDto
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit service for reactions; a reference is named by its type ("message", "post", "comment")
 * and id.
 */
internal interface ReactionApi {
    /** Answers with the added reaction and its user. */
    @POST("api/v2/reactions")
    fun addReaction(@Body request: JsonObject): Single<EkoReactionQueryDto>

    @DELETE("api/v2/reactions")
    fun removeReaction(
        @Query("referenceType") referenceType: String,
        @Query("referenceId") referenceId: String,
        @Query("reactionName") reactionName: String,
    ): Completable

    @GET("api/v3/reactions")
    fun queryReactions(
        @Query("referenceType") referenceType: String,
        @Query("referenceId") referenceId: String,
        @Query("reactionName") reactionName: String?,
        @Query("options[limit]") limit: Int?,
        @Query("options[token]") token: String?,
    ): Single<EkoReactionQueryDto>
}
