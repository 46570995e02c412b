package com.elvivik.socialcloud.sdk.api.core.ads

/**
 * Repository for the network's ads, handed out by AmityCoreClient.newAdRepository().
 */
class AmityAdRepository
