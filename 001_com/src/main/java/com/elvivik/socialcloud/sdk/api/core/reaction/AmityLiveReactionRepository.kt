package com.elvivik.socialcloud.sdk.api.core.reaction

import com.elvivik.socialcloud.sdk.core.data.reaction.live.LiveReactionRepository
import com.elvivik.socialcloud.sdk.model.core.reaction.live.AmityLiveReaction
import com.syvavia.ekosdk.internal.util.EkoPreconditions
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable

/**
 * Repository for live reactions, handed out by AmityCoreClient.newLiveReactionRepository(): reactions
 * on a room, or on the live-stream post that carries it, sent to the room's viewers as they happen.
 * Nothing is stored.
 */
class AmityLiveReactionRepository {

    /**
     * Sends the current user's [reactionName] reaction on room [roomId], or on its post [postId] when
     * given; a blank name throws at once.
     */
    @JvmOverloads
    fun createReaction(roomId: String, reactionName: String, postId: String? = null): Completable {
        EkoPreconditions.checkValidParameter(roomId, "roomId")
        EkoPreconditions.checkValidParameter(reactionName, "reactionName")
        return if (postId == null) LiveReactionRepository().createReaction(roomId, "room", roomId, reactionName)
        else LiveReactionRepository().createReaction(roomId, "post", postId, reactionName)
    }

    /**
     * The live reactions of others and of the current user on room [roomId] and its post, one batch
     * at a time as they arrive; the room's real-time topic is subscribed while this is observed.
     */
    fun getReactions(roomId: String): Flowable<List<AmityLiveReaction>> = LiveReactionRepository().getReactions(roomId)
}
