package com.elvivik.socialcloud.sdk.api.social

import com.elvivik.socialcloud.sdk.api.social.community.AmityCommunityRepository

/**
 * Hands out the social repositories.
 */
object AmitySocialClient {

    fun newCommunityRepository(): AmityCommunityRepository = AmityCommunityRepository()
}
