/*
 * Creates a community by passing every argument unchanged to a new CommunityRepository and
 * converting the emitted result into an AmityCommunity with CommunityCreateMapper. The class keeps
 * no state between calls, and the returned Single carries the repository's result or error.
 */
package com.elvivik.socialcloud.sdk.social.domain.community

import com.elvivik.socialcloud.sdk.model.social.community.AmityCommunity
import com.elvivik.socialcloud.sdk.model.social.community.AmityCommunityStorySettings
import com.elvivik.socialcloud.sdk.social.data.community.CommunityRepository
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Single

class CreateCommunityUseCase {

    /**
     * Only displayName is non-null. needApprovalOnCommentCreation has a default, but the
     * parameters after it do not, so a caller can leave it out only by passing those later
     * arguments by name.
     */
    fun execute(
        displayName: String,
        description: String?,
        categoryIds: List<String>?,
        isPublic: Boolean?,
        metadata: JsonObject?,
        userIds: List<String>?,
        avatarFileId: String?,
        needApprovalOnPostCreation: Boolean?,
        needApprovalOnCommentCreation: Boolean? = null,
        onlyAdminCanPost: Boolean?,
        storySettings: AmityCommunityStorySettings?,
        isDiscoverable: Boolean? = null,
        requiresJoinApproval: Boolean? = null,
        tags: List<String>? = null,
    ): Single<AmityCommunity> {
        // A fresh repository is built on each call. The arguments are positional, so their order
        // must match createCommunity's parameters, ending with tags.
        return CommunityRepository()
            .createCommunity(
                displayName,
                description,
                categoryIds,
                isPublic,
                metadata,
                userIds,
                avatarFileId,
                needApprovalOnPostCreation,
                needApprovalOnCommentCreation,
                onlyAdminCanPost,
                storySettings,
                isDiscoverable,
                requiresJoinApproval,
                tags
            )
            .map(CommunityCreateMapper())
    }
}
