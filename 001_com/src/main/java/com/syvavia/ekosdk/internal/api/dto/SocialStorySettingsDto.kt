/*
 * Story part of the social settings; null when the server leaves it out.
 */
package com.syvavia.ekosdk.internal.api.dto

internal data class SocialStorySettingsDto(
        val allowAllUserToCreateStory: Boolean? = null
)
