package com.elvivik.socialcloud.sdk.infra.mqtt.listener

import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.data.converter.EkoGson
import kotlin.reflect.KClass

/**
 * Handles one MQTT event, named [eventName]: its data is read as a [type] and, when
 * [shouldProcessEvent] accepts it, handed to [processEvent], which stores what it carries.
 */
internal abstract class MqttEventListener<T : Any> {

    abstract val eventName: String

    abstract val type: KClass<T>

    abstract fun processEvent(dto: T)

    open fun shouldProcessEvent(dto: T): Boolean = true

    fun onEvent(data: JsonObject) {
        val dto = EkoGson.get().fromJson(data, type.java)
        if (shouldProcessEvent(dto)) processEvent(dto)
    }
}
