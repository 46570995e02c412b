package com.elvivik.socialcloud.sdk.core.session.eventbus

import com.elvivik.socialcloud.sdk.core.MessagePreviewEvent

/**
 * Process-wide singleton for message preview changes.
 */
internal object MessagePreviewEventBus : BaseEventBus<MessagePreviewEvent>()
