/*
 * Base for follow MQTT events: each payload is persisted, then every follow relation it carries
 * goes to the following sync engine, if one exists.
 */
package com.elvivik.socialcloud.sdk.infra.mqtt.listener

import com.elvivik.socialcloud.sdk.core.CoreClient
import com.syvavia.ekosdk.internal.api.dto.EkoFollowEventDto
import com.syvavia.ekosdk.internal.api.mapper.EkoFollowEventPersister
import kotlin.reflect.KClass

internal abstract class FollowEventListener : MqttEventListener<EkoFollowEventDto>() {

    override val type: KClass<EkoFollowEventDto> = EkoFollowEventDto::class

    override fun processEvent(dto: EkoFollowEventDto) =
        EkoFollowEventPersister.persist(dto).also {
            dto.follows?.forEach {
                CoreClient.getFollowingSyncEngine()?.onFollowChanged(it)
            }
        }

    /**
     * Follow events are never filtered out.
     */
    override fun shouldProcessEvent(dto: EkoFollowEventDto): Boolean = true
}
