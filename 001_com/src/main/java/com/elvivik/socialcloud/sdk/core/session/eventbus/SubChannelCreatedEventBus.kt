/*
 * Process-wide singleton bus for SubChannelDto creation events, built on BaseEventBus.
 */
package com.elvivik.socialcloud.sdk.core.session.eventbus

import com.syvavia.ekosdk.internal.api.dto.SubChannelDto

internal object SubChannelCreatedEventBus : BaseEventBus<SubChannelDto>()
