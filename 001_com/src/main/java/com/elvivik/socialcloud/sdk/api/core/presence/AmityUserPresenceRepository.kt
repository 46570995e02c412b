package com.elvivik.socialcloud.sdk.api.core.presence

/**
 * Repository for other users' presence, handed out by AmityCoreClient.newUserPresenceRepository().
 */
class AmityUserPresenceRepository
