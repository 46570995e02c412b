/*
 * Holds only a userId, so events with equal userId compare equal.
 */
package com.elvivik.socialcloud.sdk.core

data class AmityGlobalBanEvent(val userId: String)
