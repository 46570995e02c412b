/*
 * Holds only a userId, so events with equal userId compare equal.
 */
package com.elvivik.socialcloud.sdk.model.core.session

data class AmityGlobalBanEvent(val userId: String)
