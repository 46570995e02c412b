/*
 * Channel events: each carries the channels with the memberships, users and files they refer to,
 * stored as a channel query result is, so live channels and channel lists show the change.
 */
package com.elvivik.socialcloud.sdk.infra.mqtt.listener

import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelQueryPersister
import com.syvavia.ekosdk.internal.api.dto.ChannelQueryDto
import kotlin.reflect.KClass

internal abstract class ChannelEventListener : MqttEventListener<ChannelQueryDto>() {

    override val type: KClass<ChannelQueryDto> = ChannelQueryDto::class

    override fun processEvent(dto: ChannelQueryDto) {
        ChannelQueryPersister().persist(dto).blockingAwait()
    }
}

internal class ChannelCreated : ChannelEventListener() {
    override val eventName: String = "channel.created"
}

internal class ChannelUpdated : ChannelEventListener() {
    override val eventName: String = "channel.updated"
}

internal class ChannelDeleted : ChannelEventListener() {
    override val eventName: String = "channel.deleted"
}

internal class ChannelJoined : ChannelEventListener() {
    override val eventName: String = "channel.joined"
}

internal class ChannelLeft : ChannelEventListener() {
    override val eventName: String = "channel.left"
}

internal class ChannelMemberAdded : ChannelEventListener() {
    override val eventName: String = "channel.membersAdded"
}

internal class ChannelMemberRemoved : ChannelEventListener() {
    override val eventName: String = "channel.membersRemoved"
}
