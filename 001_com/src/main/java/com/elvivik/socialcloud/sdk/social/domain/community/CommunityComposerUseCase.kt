/*
 * Works on the instance passed in through apply, so the caller's object itself changes. Each field
 * is overwritten, even with null.
 */
package com.elvivik.socialcloud.sdk.social.domain.community

import com.elvivik.socialcloud.sdk.core.data.file.FileLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.file.RawFileModelMapper
import com.elvivik.socialcloud.sdk.core.data.user.UserLocalDataStore
import com.elvivik.socialcloud.sdk.model.core.file.AmityImage
import com.elvivik.socialcloud.sdk.model.social.community.AmityCommunity
import com.elvivik.socialcloud.sdk.social.data.category.CategoryModelMapper
import com.elvivik.socialcloud.sdk.social.data.community.CommunityLocalDataStore
import com.syvavia.ekosdk.internal.mapper.EkoUserMapper

/**
 * Adds to a community its stored creator, avatar image and categories.
 */
class CommunityComposerUseCase {

    fun execute(community: AmityCommunity): AmityCommunity = community.apply {
        // Null when the creator's user is not stored locally.
        user = UserLocalDataStore().getUser(getCreatorId())?.let { EkoUserMapper().map(it) }
        // With no avatar file id, or no stored file for it, avatar becomes null.
        avatar = getAvatarFileId()?.let { FileLocalDataStore().getFile(it) }?.let { AmityImage(RawFileModelMapper().map(it)) }
        // Looks up every category id in one call and maps each stored category.
        categories = CommunityLocalDataStore().getCategories(getCategoryIds()).map { CategoryModelMapper().map(it) }
    }
}
