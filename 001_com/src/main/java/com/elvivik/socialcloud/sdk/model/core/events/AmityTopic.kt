package com.elvivik.socialcloud.sdk.model.core.events

import com.elvivik.socialcloud.sdk.chat.subchannel.AmitySubChannel
import io.reactivex.rxjava3.core.Single

/**
 * A target of real-time events that clients can subscribe to: one entity, or the current user,
 * with an event selection. The cases are nested in this class; each builds its MQTT topic string
 * in [generateTopic].
 *
 * Identity is the key made of [nonce], [id] and [events], so two topics built separately for the
 * same entity and events are equal.
 */
sealed class AmityTopic(
    private val nonce: String,
    private val id: String,
    private val events: String
) {

    private fun getKey(): String = nonce.plus(id).plus(events)

    /**
     * Emits the MQTT topic string of this topic.
     */
    internal abstract fun generateTopic(): Single<String>

    override fun equals(other: Any?): Boolean = other is AmityTopic && other.getKey() == getKey()

    override fun hashCode(): Int = getKey().hashCode()

    /**
     * The events of one sub-channel, on the sub-channel's own path.
     */
    class SUB_CHANNEL(val subChannel: AmitySubChannel) : AmityTopic(
        nonce = "subchannel",
        id = subChannel.getSubChannelId(),
        events = ""
    ) {
        override fun generateTopic(): Single<String> = Single.just(subChannel.path)
    }
}
