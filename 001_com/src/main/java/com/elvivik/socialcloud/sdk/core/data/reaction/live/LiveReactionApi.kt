package com.elvivik.socialcloud.sdk.core.data.reaction.live

import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Completable
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Live reactions: sent in batches to a room, whose viewers get them as `room.liveReactionCreated`.
 */
internal interface LiveReactionApi {

    /** [request] holds `reactions`: each with referenceType, referenceId, reactionName and occurredAt. */
    @POST("api/v1/rooms/{roomId}/live-reactions")
    fun createReactions(@Path("roomId") roomId: String, @Body request: JsonObject): Completable
}
