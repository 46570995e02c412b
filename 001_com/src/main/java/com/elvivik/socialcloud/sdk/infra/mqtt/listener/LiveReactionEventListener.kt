package com.elvivik.socialcloud.sdk.infra.mqtt.listener

import com.syvavia.ekosdk.internal.api.dto.LiveReactionsDto
import kotlin.reflect.KClass

/**
 * Live reaction events carry a batch of reactions; nothing of them is stored.
 */
internal abstract class LiveReactionEventListener : MqttEventListener<LiveReactionsDto>() {

    override val type: KClass<LiveReactionsDto> = LiveReactionsDto::class
}
