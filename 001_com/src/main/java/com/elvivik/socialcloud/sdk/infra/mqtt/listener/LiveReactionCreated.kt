/*
 * Turns live reaction events into AmityLiveReaction models and publishes them as one batch on the
 * live reaction event bus.
 */
package com.elvivik.socialcloud.sdk.infra.mqtt.listener

import com.elvivik.socialcloud.sdk.core.session.eventbus.LiveReactionEventBus
import com.elvivik.socialcloud.sdk.model.core.reaction.live.AmityLiveReaction
import com.syvavia.ekosdk.internal.api.dto.LiveReactionsDto
import org.joda.time.DateTime

internal class LiveReactionCreated : LiveReactionEventListener() {
    override val eventName: String = "room.liveReactionCreated"
    override fun processEvent(dto: LiveReactionsDto) {
        // A payload without a reaction list publishes nothing; missing fields become empty strings
        // and a missing time becomes the current time.
        dto.reactions?.let {
            LiveReactionEventBus.publish(it.map { reaction ->
                AmityLiveReaction(
                    reaction.referenceType ?: "",
                    reaction.referenceId ?: "",
                    reaction.reactionName ?: "",
                    reaction.userId ?: "",
                    reaction.occurredAt ?: DateTime.now()
                )
            })
        }
    }
}
