/*
 * Social module settings of the network; with no @SerializedName, the JSON keys must match the
 * property names.
 */
package com.syvavia.ekosdk.internal.api.dto

internal data class SocialNetworkSettingsDto(

        val enabled: Boolean = false,

        val story: SocialStorySettingsDto? = null,

        val membershipAcceptance : String? = null,

        val isAllowEditCommentWhenReviewingEnabled : Boolean? = null

) : EkoObjectDto()
