/*
 * An RxJava function for the result of a community creation, so it can be used in map.
 */
package com.elvivik.socialcloud.sdk.social.domain.community

import com.elvivik.socialcloud.sdk.model.social.community.AmityCommunity
import io.reactivex.rxjava3.functions.Function

/**
 * Composes the community a creation returned.
 */
class CommunityCreateMapper : Function<AmityCommunity, AmityCommunity> {
    /**
     * Returns the same instance the composer changed in place.
     */
    override fun apply(community: AmityCommunity): AmityCommunity = CommunityComposerUseCase().execute(community)
}
