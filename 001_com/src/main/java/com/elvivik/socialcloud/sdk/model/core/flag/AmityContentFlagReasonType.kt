/*
 * Lists the flag reasons as plain enum values, each holding its internal wire string.
 */
package com.elvivik.socialcloud.sdk.model.core.flag

enum class AmityContentFlagReasonType(internal val wireValue: String) {
    COMMUNITY_GUIDELINES("Against community guidelines"),
    HARASSMENT_OR_BULLYING("Harassment or bullying"),
    SELF_HARM_OR_SUICIDE("Self-harm or suicide"),
    VIOLENCE_OR_THREATENING_CONTENT("Violence or threatening content"),
    SELLING_RESTRICTED_ITEMS("Selling and promoting restricted items"),
    /**
     * These strings equal AmityContentFlagReason's wireValue, so this entry uses "Sexual content
     * or nudity", not the display text.
     */
    SEXUAL_CONTENT_OR_NUDITY("Sexual content or nudity"),
    SPAM_OR_SCAMS("Spam or scams"),
    FALSE_INFORMATION("False information or misinformation"),
    OTHERS("Others");
}
