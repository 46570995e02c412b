/*
 * Room row for a community in the discussion_community table, keyed by communityId, along with a
 * user, an avatar file and categories that are not stored and are attached after loading. getId
 * exposes communityId as the EkoObject id, and tags and categoryIds fill the TaggedEkoObject and
 * CategoryEkoObject contracts. equals and hashCode use the same 18 stored fields. mid,
 * requiresJoinApproval, isDiscoverable, allowCommentInStory, editedAt and the ignored fields take
 * no part in either, so two rows that differ only in those compare equal.
 */
package com.syvavia.ekosdk.internal.entity

import androidx.room.Entity
import androidx.room.Ignore
import com.elvivik.socialcloud.sdk.entity.core.user.UserEntity
import com.elvivik.socialcloud.sdk.entity.social.category.CommunityCategoryEntity
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.syvavia.ekosdk.CategoryEkoObject
import com.syvavia.ekosdk.EkoCategoryIds
import com.syvavia.ekosdk.EkoObject
import com.syvavia.ekosdk.TaggedEkoObject
import com.syvavia.ekosdk.internal.EkoFileEntity
import com.google.common.base.MoreObjects
import com.google.common.base.Objects
import com.google.gson.JsonObject
import org.amity.types.ObjectId
import org.joda.time.DateTime

@Entity(
    tableName = "discussion_community",
    primaryKeys = ["communityId"]
)
open class DiscussionCommunityEntity : EkoObject(), CategoryEkoObject, TaggedEkoObject {
    override fun getId(): String {
        return communityId
    }

    /**
     * A new instance gets a fresh hex ObjectId, so the primary key is never empty even before a
     * server id is assigned.
     */
    var communityId: String = ObjectId.get().toHexString()
    var mid: String = ""
    var path: String = ""
    var channelId: String? = null
    var userId: String? = null
    var displayName: String? = null
    var description: String? = null
    var avatarFileId: String? = null
    var isOfficial: Boolean? = false
    var isPublic: Boolean? = false
    var onlyAdminCanPost: Boolean? = false
    /**
     * Unlike the other flags, which start false, these two start null and so can hold "not set"
     * apart from false.
     */
    var requiresJoinApproval: Boolean? = null
    var isDiscoverable: Boolean? = null
    override var tags: AmityTags = AmityTags()
    var metadata: JsonObject? = null
    var postsCount: Int? = 0
    var membersCount: Int? = 0
    var isJoined: Boolean? = false
    var isDeleted: Boolean? = false
    var needApprovalOnPostCreation: Boolean? = false
    var allowCommentInStory: Boolean? = false
    var editedAt: DateTime? = null
    override var categoryIds: EkoCategoryIds = EkoCategoryIds()

    @Ignore
    var user: UserEntity? = null
    @Ignore
    var avatarFile: EkoFileEntity? = null
    /**
     * Private behind setCategories and getCategories; the getter returns an empty list when
     * nothing was set.
     */
    @Ignore
    private var categories: List<CommunityCategoryEntity>? = null

    /**
     * Adds this class's fields to the helper and then defers to EkoObject; a null helper adds
     * nothing here.
     */
    override fun internalToString(toStringHelper: MoreObjects.ToStringHelper?): String {
        toStringHelper?.apply {
            add("communityId", communityId)
            add("path", path)
            add("channelId", channelId)
            add("userId", userId)
            add("displayName", displayName)
            add("description", description)
            add("avatarFileId", avatarFileId)
            add("isOfficial", isOfficial)
            add("isPublic", isPublic)
            add("onlyAdminCanPost", onlyAdminCanPost)
            add("tags", tags)
            add("metadata", metadata)
            add("postsCount", postsCount)
            add("membersCount", membersCount)
            add("isJoined", isJoined)
            add("isClosed", isDeleted)
            add("categoryIds", categoryIds)
            add("needApprovalOnPostCreation", needApprovalOnPostCreation)
        }
        return super.internalToString(toStringHelper)
    }

    fun setCategories(categories: List<CommunityCategoryEntity>) {
        this.categories = categories
    }

    fun getCategories(): List<CommunityCategoryEntity> {
        return categories ?: listOf()
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }

        // The class is open, so an instance of a subclass can equal a plain
        // DiscussionCommunityEntity whenever the compared fields match.
        val community = other as? DiscussionCommunityEntity ?: return false

        // Guava's Objects.equal treats two nulls as equal, so a null count or flag on both sides
        // matches.
        return Objects.equal(communityId, community.communityId)
                && Objects.equal(path, community.path)
                && Objects.equal(channelId, community.channelId)
                && Objects.equal(userId, community.userId)
                && Objects.equal(displayName, community.displayName)
                && Objects.equal(description, community.description)
                && Objects.equal(avatarFileId, community.avatarFileId)
                && Objects.equal(isOfficial, community.isOfficial)
                && Objects.equal(isPublic, community.isPublic)
                && Objects.equal(onlyAdminCanPost, community.onlyAdminCanPost)
                && Objects.equal(tags, community.tags)
                && Objects.equal(metadata, community.metadata)
                && Objects.equal(postsCount, community.postsCount)
                && Objects.equal(membersCount, community.membersCount)
                && Objects.equal(isJoined, community.isJoined)
                && Objects.equal(isDeleted, community.isDeleted)
                && Objects.equal(categoryIds, community.categoryIds)
                && Objects.equal(needApprovalOnPostCreation, community.needApprovalOnPostCreation)
    }

    override fun hashCode(): Int {
        // Hashes exactly the fields equals compares, so equal objects hash the same. All of these
        // are mutable vars, though, so changing one after the object is put into a hash set or map
        // key changes its hash.
        return Objects.hashCode(
            communityId,
            path,
            channelId,
            userId,
            displayName,
            description,
            avatarFileId,
            isOfficial,
            isPublic,
            onlyAdminCanPost,
            tags,
            metadata,
            postsCount,
            membersCount,
            isJoined,
            isDeleted,
            categoryIds,
            needApprovalOnPostCreation,
        )
    }
}
