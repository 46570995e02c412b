package com.elvivik.socialcloud.sdk.core.session.eventbus

import com.elvivik.socialcloud.sdk.model.core.reaction.live.AmityLiveReaction

/**
 * Process-wide bus of the live reactions that arrive over MQTT, one batch per event;
 * AmityLiveReactionRepository.getReactions() observes it.
 */
internal object LiveReactionEventBus : BaseEventBus<List<AmityLiveReaction>>()
