package com.elvivik.socialcloud.sdk.core.session.eventbus

import com.elvivik.socialcloud.sdk.model.core.session.AmityVisitorUsageLimitEvent

/**
 * Process-wide bus of visitor usage limit events; AmityCoreClient.getVisitorUsageLimitEvents()
 * observes it.
 */
internal object VisitorUsageLimitEventBus : BaseEventBus<AmityVisitorUsageLimitEvent>()
