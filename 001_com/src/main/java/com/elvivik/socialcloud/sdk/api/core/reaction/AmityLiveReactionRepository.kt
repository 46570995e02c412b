package com.elvivik.socialcloud.sdk.api.core.reaction

/**
 * Repository for live reactions, handed out by AmityCoreClient.newLiveReactionRepository().
 */
class AmityLiveReactionRepository
