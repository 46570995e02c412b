/*
 * Process-wide singleton bus for MarkedMessageDto events, built on BaseEventBus.
 */
package com.elvivik.socialcloud.sdk.core.session.eventbus

import com.syvavia.ekosdk.internal.api.dto.MarkedMessageDto

internal object MarkedMessageEventBus : BaseEventBus<MarkedMessageDto>()
