package com.elvivik.socialcloud.sdk.api.core.invitation

/**
 * Repository to check invitations, handed out by AmityCoreClient.newInvitationRepository().
 */
class AmityInvitationRepository
