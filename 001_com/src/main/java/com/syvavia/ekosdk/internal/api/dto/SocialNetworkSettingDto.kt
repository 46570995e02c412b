/*
 * Carries one optional enabled flag, left null when not supplied.
 */
package com.syvavia.ekosdk.internal.api.dto

data class SocialNetworkSettingDto(
        val enabled: Boolean? = null
)
