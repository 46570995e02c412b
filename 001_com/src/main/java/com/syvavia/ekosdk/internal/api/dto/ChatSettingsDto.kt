package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName

/**
 * The network's chat settings.
 */
internal data class ChatSettingsDto(
    @SerializedName("enabled")
    val enabled: Boolean = false
)
