package com.elvivik.socialcloud.sdk.model.core.session

/**
 * Tells that the visitor session has reached the usage limit the network sets for visitors.
 */
class AmityVisitorUsageLimitEvent
