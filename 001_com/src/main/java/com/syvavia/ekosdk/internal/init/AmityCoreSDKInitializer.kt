package com.syvavia.ekosdk.internal.init

import com.elvivik.socialcloud.sdk.core.CoreClient
import com.syvavia.ekosdk.internal.api.EkoEndpoint
import com.syvavia.ekosdk.internal.data.EkoDatabase

/**
 * Loads the stored back-end addresses into [EkoEndpoint], where the HTTP, MQTT and socket clients
 * read them.
 */
object AmityCoreSDKInitializer {

    fun initApiService() {
        val database = EkoDatabase.get()
        val httpUrl = database.httpUrlDao().currentHttpUrl.blockingGet().httpUrl
        EkoEndpoint.update(
            httpUrl = httpUrl,
            socketUrl = CoreClient.getEndpoint()?.socketEndpoint ?: httpUrl,
            mqttUrl = database.mqttUrlDao().currentMqttUrl.blockingGet().mqttUrl,
            uploadUrl = database.uploadUrlDao().currentUploadUrl.blockingGet()?.uploadUrl ?: httpUrl
        )
    }
}
