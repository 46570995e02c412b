/*
 * Defines the fixed set of reasons a user can pick when flagging content, each carrying a display
 * string in reason. A separate wireValue differs from reason only for SexualContentOrNudity.
 * list() gives every option in display order.
 */
package com.elvivik.socialcloud.sdk.model.core.flag

sealed class AmityContentFlagReason(open val reason: String) {
    object CommunityGuidelines : AmityContentFlagReason("Against community guidelines")
    object HarassmentOrBullying : AmityContentFlagReason("Harassment or bullying")
    object SelfHarmOrSuicide : AmityContentFlagReason("Self-harm or suicide")
    object ViolenceOrThreateningContent : AmityContentFlagReason("Violence or threatening content")
    object SellingRestrictedItems : AmityContentFlagReason("Selling and promoting restricted items")
    object SexualContentOrNudity : AmityContentFlagReason("Sexual message or nudity")
    object SpamOrScams : AmityContentFlagReason("Spam or scams")
    object FalseInformation : AmityContentFlagReason("False information or misinformation")
    /**
     * Others is a data class so it can hold free-text details; its reason stays "Others" whatever
     * the details are.
     */
    data class Others(val details: String = "") : AmityContentFlagReason("Others")

    internal val wireValue: String
        get() = if (this == SexualContentOrNudity) SEXUAL_CONTENT_OR_NUDITY_WIRE_VALUE else reason

    companion object {
        const val SEXUAL_CONTENT_OR_NUDITY_WIRE_VALUE = "Sexual content or nudity"

        /**
         * Each call builds a new list, ending with an Others that has empty details.
         */
        fun list(): List<AmityContentFlagReason> {
            return listOf(
                CommunityGuidelines,
                HarassmentOrBullying,
                SelfHarmOrSuicide,
                ViolenceOrThreateningContent,
                SellingRestrictedItems,
                SexualContentOrNudity,
                SpamOrScams,
                FalseInformation,
                Others(),
            )
        }
    }
}
