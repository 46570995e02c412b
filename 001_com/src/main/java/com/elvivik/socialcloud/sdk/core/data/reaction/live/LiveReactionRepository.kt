package com.elvivik.socialcloud.sdk.core.data.reaction.live

import com.elvivik.socialcloud.sdk.core.session.eventbus.LiveReactionEventBus
import com.elvivik.socialcloud.sdk.infra.mqtt.AmityMqttClient
import com.elvivik.socialcloud.sdk.model.core.events.AmityTopic
import com.elvivik.socialcloud.sdk.model.core.reaction.live.AmityLiveReaction
import com.elvivik.socialcloud.sdk.video.data.room.RoomRepository
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.api.AmityHttpClient
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import org.joda.time.DateTime

internal class LiveReactionRepository {

    /** Sends the current user's [reactionName] reaction on [referenceType] [referenceId] to room [roomId], as of now. */
    fun createReaction(roomId: String, referenceType: String, referenceId: String, reactionName: String): Completable {
        val reaction = JsonObject().apply {
            addProperty("referenceType", referenceType)
            addProperty("referenceId", referenceId)
            addProperty("reactionName", reactionName)
            addProperty("occurredAt", DateTime.now().toString())
        }
        val request = JsonObject().apply { add("reactions", JsonArray().apply { add(reaction) }) }
        return AmityHttpClient.get(LiveReactionApi::class).flatMapCompletable { it.createReactions(roomId, request) }
    }

    /**
     * Fetches the room, subscribes to its topic and emits each batch of live reactions that arrives
     * on the room or on the post that carries it; the bus is watched before the subscription is made.
     */
    fun getReactions(roomId: String): Flowable<List<AmityLiveReaction>> =
        RoomRepository().getRoom(roomId).firstOrError().flatMapPublisher { room ->
            val post = room.getReferenceId()?.takeIf { room.getReferenceType() == "post" }
            LiveReactionEventBus.observe()
                .map { batch ->
                    batch.filter {
                        (it.referenceType == "room" && it.referenceId == roomId) ||
                            (it.referenceType == "post" && it.referenceId == post)
                    }
                }
                .filter { it.isNotEmpty() }
                .mergeWith(AmityMqttClient.subscribe(AmityTopic.ROOM(room)))
        }
}
