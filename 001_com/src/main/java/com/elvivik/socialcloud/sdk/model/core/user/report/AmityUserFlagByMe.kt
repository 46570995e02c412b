/*
 * Pairs a flagged-by-me boolean with its list of AmityUserFlag entries.
 */
package com.elvivik.socialcloud.sdk.model.core.user.report

data class AmityUserFlagByMe(
    val isFlagByMe: Boolean,
    val flags: List<AmityUserFlag>,
)
