package com.syvavia.ekosdk.internal.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The MQTT endpoint setup() was last given; its table holds one row, the current one.
 */
@Entity(tableName = "mqtt_url")
class EkoMqttUrl(@PrimaryKey var mqttUrl: String) {

    companion object {
        @JvmStatic
        fun create(mqttUrl: String) = EkoMqttUrl(mqttUrl)
    }
}
