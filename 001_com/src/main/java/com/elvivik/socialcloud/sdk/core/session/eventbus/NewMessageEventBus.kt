package com.elvivik.socialcloud.sdk.core.session.eventbus

import com.syvavia.ekosdk.internal.api.dto.EkoMessageDto

/**
 * Process-wide singleton for new-message payloads.
 */
internal object NewMessageEventBus : BaseEventBus<EkoMessageDto>()
