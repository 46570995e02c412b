/*
 * Process-wide singleton bus for MarkerUpdatedDto events, built on BaseEventBus.
 */
package com.elvivik.socialcloud.sdk.core.session.eventbus

import com.syvavia.ekosdk.internal.api.dto.MarkerUpdatedDto

internal object MarkerUpdatedEventBus : BaseEventBus<MarkerUpdatedDto>()
