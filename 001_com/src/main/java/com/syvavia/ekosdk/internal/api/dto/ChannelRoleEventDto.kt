/*
 * Gson maps a channel role event onto this type. Each field has a non-null default or a null
 * default that is used when its key is absent.
 */
package com.syvavia.ekosdk.internal.api.dto

import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.google.gson.annotations.SerializedName

data class ChannelRoleEventDto(
    @SerializedName("channelId")
    val channelId: String? = null,
    @SerializedName("setterId")
    val setterId: String? = null,
    @SerializedName("roles")
    val roles: AmityRoles = AmityRoles(),
    @SerializedName("users")
    val users: List<ChannelRoleEventUserDto> = emptyList()
)
