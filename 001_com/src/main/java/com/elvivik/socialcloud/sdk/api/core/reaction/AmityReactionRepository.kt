package com.elvivik.socialcloud.sdk.api.core.reaction

/**
 * Repository to add and remove reactions and to list who reacted to a reference, handed out by
 * AmityCoreClient.newReactionRepository().
 */
class AmityReactionRepository
