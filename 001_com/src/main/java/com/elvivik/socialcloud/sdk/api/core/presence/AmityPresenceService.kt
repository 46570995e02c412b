package com.elvivik.socialcloud.sdk.api.core.presence

/**
 * The current user's presence: one per process, handed out by AmityCoreClient.presence().
 */
class AmityPresenceService
