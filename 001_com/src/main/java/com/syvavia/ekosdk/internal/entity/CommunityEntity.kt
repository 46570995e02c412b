/*
 * Models a community as a Room row in the community table, keyed by communityId, with counts,
 * flags, tags, metadata and category ids stored as columns. The related user, avatar file and
 * category objects sit in fields Room ignores, so after a load they stay null or empty until
 * something sets them. Equality, hashing and the string form all cover the same eighteen persisted
 * fields and leave the rest out.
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

@Entity(tableName = "community", primaryKeys = ["communityId"])
class CommunityEntity : EkoObject(), CategoryEkoObject, TaggedEkoObject {
   /**
    * The EkoObject id is the Room key, so the two always agree.
    */
   override fun getId(): String = this.communityId

    /**
     * Defaults to ObjectId.get().toHexString() rather than an empty string, so a row built without
     * an assigned id still has a key value.
     */
    var communityId : String = ObjectId.get().toHexString()
    var mid : String = ""
    var path : String = ""
    var channelId: String? = null
    var userId: String? = null
    var displayName: String? = null
    var description: String? = null
    var avatarFileId: String? = null
    /**
     * These nullable flags and counts start at false or 0, but null is still allowed, and equals
     * treats null and false as different values.
     */
    var isOfficial: Boolean? = false
    var isPublic: Boolean? = false
    var onlyAdminCanPost: Boolean? = false
    override var tags: AmityTags = AmityTags()
    var metadata: JsonObject? = null
    var postsCount: Int? = 0
    var membersCount: Int? = 0
    var isJoined: Boolean? = false
    var isDeleted: Boolean? = false
    var needApprovalOnPostCreation: Boolean? = false
    var needApprovalOnCommentCreation: Boolean? = false
    var allowCommentInStory: Boolean? = false
    var editedAt: DateTime? = null
    /**
     * Unlike the flags above, these default to null, so an unset value stays distinct from an
     * explicit false.
     */
    var isDiscoverable : Boolean? = null
    var requiresJoinApproval: Boolean? = null
    var communityType: String? = null


    @Ignore
    var user: UserEntity? = null

    @Ignore
    var avatarFile: EkoFileEntity? = null

    @Ignore
    private  var categoriesList: List<CommunityCategoryEntity>? = null
    override var categoryIds: EkoCategoryIds = EkoCategoryIds()

    /**
     * Reads never return null, because an unset list reads as empty. The backing list is ignored
     * by Room, while categoryIds is the persisted form that equality checks.
     */
    var categories: List<CommunityCategoryEntity>
        get() = categoriesList ?: emptyList()
        set(value) {
            categoriesList = value
        }

    override fun equals(other: Any?): Boolean {

       if(other == null) return false

        // For any other type the safe cast yields null, and null == true is false, so objects of
        // other types are never equal.
        return ((other as? CommunityEntity)?.let {
            // Only these eighteen fields count. Two entities that differ only in mid, editedAt,
            // communityType or another field left out here compare equal.
            Objects.equal(communityId, it.communityId) &&
                    Objects.equal(path, it.path) &&
                    Objects.equal(channelId, it.channelId) &&
                    Objects.equal(userId, it.userId) &&
                    Objects.equal(displayName, it.displayName) &&
                    Objects.equal(description, it.description) &&
                    Objects.equal(avatarFileId, it.avatarFileId) &&
                    Objects.equal(isOfficial, it.isOfficial) &&
                    Objects.equal(isPublic, it.isPublic) &&
                    Objects.equal(onlyAdminCanPost, it.onlyAdminCanPost) &&
                    Objects.equal(tags, it.tags) &&
                    Objects.equal(metadata, it.metadata) &&
                    Objects.equal(postsCount, it.postsCount) &&
                    Objects.equal(membersCount, it.membersCount) &&
                    Objects.equal(isJoined, it.isJoined) &&
                    Objects.equal(isDeleted, it.isDeleted) &&
                    Objects.equal(categoryIds, it.categoryIds) &&
                    Objects.equal(needApprovalOnPostCreation, it.needApprovalOnPostCreation)
        }) == true
    }

    override fun hashCode(): Int {
        // Hashes exactly the fields that equals compares, so equal entities always get equal
        // hashes.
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
            needApprovalOnPostCreation
        )
    }

    override fun internalToString(helper: MoreObjects.ToStringHelper?): String {
        // If helper is null, every add is skipped and super receives null. Otherwise the fields
        // equals compares are appended before deferring to EkoObject's format.
        return super.internalToString(helper?.add("communityId", this.communityId)
            ?.add("path", this.path)
            ?.add("channelId", this.channelId)
            ?.add("userId", this.userId)
            ?.add("displayName", this.displayName)
            ?.add("description", this.description)
            ?.add("avatarFileId", this.avatarFileId)
            ?.add("isOfficial", this.isOfficial)
            ?.add("isPublic", this.isPublic)
            ?.add("onlyAdminCanPost", this.onlyAdminCanPost)
            ?.add("tags", this.tags)
            ?.add("metadata", this.metadata)
            ?.add("postsCount", this.postsCount)
            ?.add("membersCount", this.membersCount)
            ?.add("isJoined", this.isJoined)
            ?.add("isClosed", this.isDeleted)
            ?.add("categoryIds", this.categoryIds)
            ?.add("needApprovalOnPostCreation", this.needApprovalOnPostCreation))
    }
}
