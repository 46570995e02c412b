/*
 * Updates an existing community by passing communityId and the optional fields to a new
 * CommunityRepository, then converting the emitted result into an AmityCommunity with
 * CommunityUpdateMapper. Unlike creation, displayName may be null and there is no member list. The
 * class keeps no state between calls.
 */
package com.elvivik.socialcloud.sdk.social.domain.community

import com.elvivik.socialcloud.sdk.model.social.community.AmityCommunity
import com.elvivik.socialcloud.sdk.model.social.community.AmityCommunityStorySettings
import com.elvivik.socialcloud.sdk.social.data.community.CommunityRepository
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Single

class UpdateCommunityUseCase {

    /**
     * communityId is the only required value. needApprovalOnCommentCreation has a default, but
     * onlyAdminCanPost and storySettings after it do not, so a caller can skip it only by naming
     * the later arguments.
     */
    fun execute(
        communityId: String,
        displayName: String?,
        description: String?,
        categoryIds: List<String>?,
        isPublic: Boolean?,
        metadata: JsonObject?,
        avatarFileId: String?,
        needApprovalOnPostCreation: Boolean?,
        needApprovalOnCommentCreation: Boolean? = null,
        onlyAdminCanPost: Boolean?,
        storySettings: AmityCommunityStorySettings?,
        isDiscoverable: Boolean? = null,
        requiresJoinApproval: Boolean? = null,
        tags: List<String>? = null,
    ): Single<AmityCommunity> {
        // A fresh repository is built on each call. The arguments are positional and must stay in
        // updateCommunity's parameter order, with communityId first and tags last.
        return CommunityRepository()
            .updateCommunity(
                communityId,
                displayName,
                description,
                categoryIds,
                isPublic,
                metadata,
                avatarFileId,
                needApprovalOnPostCreation,
                needApprovalOnCommentCreation,
                onlyAdminCanPost,
                storySettings,
                isDiscoverable,
                requiresJoinApproval,
                tags
            )
            .map(CommunityUpdateMapper())
    }
}
