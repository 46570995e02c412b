package com.elvivik.socialcloud.sdk.core.data.settings.network.core.user

import com.google.gson.annotations.SerializedName

/**
 * The network's settings for users. A missing object reads as disabled.
 */
internal data class UserSettingsDto(
    @SerializedName("presence")
    val presence: PresenceDto? = null,
) {

    data class PresenceDto(
        @SerializedName("enabled")
        val enabled: Boolean = false
    )

    fun toEntity(): UserSettingsEntity = UserSettingsEntity().apply {
        isPresenceEnabled = presence?.enabled ?: false
    }
}
