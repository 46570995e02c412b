/*
 * Turns a stored community entity into the public AmityCommunity model. Text fields default to an
 * empty string, counts to 0 and most flags to false. avatarFileId, tags, metadata, createdAt and
 * updatedAt pass through unchanged.
 */
package com.elvivik.socialcloud.sdk.social.data.community

import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.model.social.community.AmityCommunity
import com.elvivik.socialcloud.sdk.model.social.community.AmityCommunityStorySettings
import com.syvavia.ekosdk.internal.entity.CommunityEntity

/**
 * CommunityRepository uses it for single communities, for lists and as the mapper of the community
 * pager.
 */
internal class CommunityModelMapper : ModelMapper<CommunityEntity, AmityCommunity>() {

    /**
     * Unlike the other flags, a missing allowCommentInStory or isDiscoverable defaults to true. A
     * community whose entity lacks them therefore allows story comments and is discoverable.
     * editedAt, mid and path are not carried into the model.
     */
    override fun map(entity: CommunityEntity): AmityCommunity = AmityCommunity(
        communityId = entity.communityId,
        channelId = entity.channelId ?: "",
        userId = entity.userId ?: "",
        displayName = entity.displayName ?: "",
        description = entity.description ?: "",
        avatarFileId = entity.avatarFileId,
        isOfficial = entity.isOfficial ?: false,
        isPublic = entity.isPublic ?: false,
        onlyAdminCanPost = entity.onlyAdminCanPost ?: false,
        tags = entity.tags,
        metadata = entity.metadata,
        postCount = entity.postsCount ?: 0,
        memberCount = entity.membersCount ?: 0,
        isJoined = entity.isJoined ?: false,
        isDeleted = entity.isDeleted ?: false,
        categoryIds = entity.categoryIds.toList(),
        needApprovalOnPostCreation = entity.needApprovalOnPostCreation ?: false,
        needApprovalOnCommentCreation = entity.needApprovalOnCommentCreation ?: false,
        storySettings = AmityCommunityStorySettings(entity.allowCommentInStory ?: true),
        isDiscoverable = entity.isDiscoverable ?: true,
        requiresJoinApproval = entity.requiresJoinApproval ?: false,
        createdAt = entity.createdAt,
        updatedAt = entity.updatedAt,
    )
}
