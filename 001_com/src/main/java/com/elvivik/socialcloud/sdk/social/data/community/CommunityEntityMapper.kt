/*
 * Turns the community DTOs of a server response into database entities, which
 * CommunityQueryPersister passes to CommunityLocalDataStore.saveCommunities.
 */
package com.elvivik.socialcloud.sdk.social.data.community

import com.elvivik.socialcloud.sdk.common.EntityMapper
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.syvavia.ekosdk.EkoCategoryIds
import com.syvavia.ekosdk.internal.api.dto.EkoCommunityDto
import com.syvavia.ekosdk.internal.entity.CommunityEntity

/**
 * A community without an id is dropped.
 */
internal class CommunityEntityMapper : EntityMapper<EkoCommunityDto, CommunityEntity>() {

    /**
     * Keeps the order of the input list; for example, three DTOs where one has a null communityId
     * give two entities.
     */
    override fun map(list: List<EkoCommunityDto>): List<CommunityEntity> = list.mapNotNull { dto ->
        val id = dto.communityId ?: return@mapNotNull null
        CommunityEntity().apply {
            communityId = id
            // Only mid and path fall back to an empty string. The other text fields are copied as
            // they come, null included.
            mid = dto.mid ?: ""
            path = dto.path ?: ""
            channelId = dto.channelId
            userId = dto.userId
            displayName = dto.displayName
            description = dto.description
            avatarFileId = dto.avatarFileId
            isOfficial = dto.isOfficial
            isPublic = dto.isPublic
            onlyAdminCanPost = dto.onlyAdminCanPost
            // A null tags or categoryIds list from the server becomes an empty wrapper, so the
            // entity holds a wrapper here even when the DTO has none.
            tags = AmityTags(dto.tags.orEmpty())
            metadata = dto.metadata
            postsCount = dto.postsCount
            membersCount = dto.membersCount
            isJoined = dto.isJoined
            isDeleted = dto.isDeleted
            categoryIds = EkoCategoryIds(dto.categoryIds.orEmpty())
            needApprovalOnPostCreation = dto.needApprovalOnPostCreation
            needApprovalOnCommentCreation = dto.needApprovalOnCommentCreation
            allowCommentInStory = dto.allowCommentInStory
            isDiscoverable = dto.isDiscoverable
            requiresJoinApproval = dto.requiresJoinApproval
            communityType = dto.type
            editedAt = dto.editedAt
            createdAt = dto.createdAt
            updatedAt = dto.updatedAt
        }
    }
}
