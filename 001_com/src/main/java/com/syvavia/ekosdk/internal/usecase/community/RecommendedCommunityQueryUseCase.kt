/*
 * Emits recommended communities as lists, running each list through the community composer
 * whenever the repository emits.
 */
package com.syvavia.ekosdk.internal.usecase.community

import com.elvivik.socialcloud.sdk.model.social.community.AmityCommunity
import com.elvivik.socialcloud.sdk.social.data.community.CommunityRepository
import com.elvivik.socialcloud.sdk.social.domain.community.CommunityComposerUseCase
import io.reactivex.rxjava3.core.Flowable

internal class RecommendedCommunityQueryUseCase {

    fun execute(): Flowable<List<AmityCommunity>> {
        return CommunityRepository().getRecommendedCommunities()
            .map {
                // A new composer is built per community, and an empty list maps to an empty list.
                it.map { CommunityComposerUseCase().execute(it) }
            }
    }
}
