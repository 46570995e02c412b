/*
 * Describes a community as an immutable parcelable value that only code in this module can
 * construct, with its fields read through getters. Beside the constructor data it carries three
 * mutable properties, the avatar image, the creator and the categories. Module code attaches these
 * after construction. They are left out of the parcel, so a copy restored from a Parcel returns
 * null, null and an empty list for them until they are set again.
 */
package com.elvivik.socialcloud.sdk.model.social.community

import android.os.Parcelable
import com.elvivik.socialcloud.sdk.core.JsonObjectParceler
import com.elvivik.socialcloud.sdk.model.core.file.AmityImage
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.elvivik.socialcloud.sdk.model.core.user.AmityUser
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityCategory
import com.google.gson.JsonObject
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler
import org.joda.time.DateTime

/**
 * A community as the app sees it, with whether the current user has joined it.
 */
@Parcelize
@TypeParceler<JsonObject?, JsonObjectParceler>
data class AmityCommunity internal constructor(
    private val communityId: String,
    private val channelId: String,
    private val userId: String,
    private val displayName: String,
    private val description: String,
    private val avatarFileId: String?,
    private val isOfficial: Boolean,
    private val isPublic: Boolean,
    private val onlyAdminCanPost: Boolean,
    private val tags: AmityTags,
    private val metadata: JsonObject?,
    private val postCount: Int,
    private val memberCount: Int,
    private val isJoined: Boolean,
    private val isDeleted: Boolean,
    private val categoryIds: List<String>,
    private val needApprovalOnPostCreation: Boolean,
    private val needApprovalOnCommentCreation: Boolean,
    private val storySettings: AmityCommunityStorySettings,
    private val isDiscoverable: Boolean,
    private val requiresJoinApproval: Boolean,
    private val createdAt: DateTime?,
    private val updatedAt: DateTime?,
) : Parcelable {

    // These properties are declared in the body rather than the constructor, so the data class
    // equals, hashCode and copy ignore them. Two communities that differ only here compare equal,
    // and copy() starts them over at null or empty.
    @IgnoredOnParcel
    internal var avatar: AmityImage? = null

    @IgnoredOnParcel
    internal var user: AmityUser? = null

    @IgnoredOnParcel
    internal var categories: List<AmityCommunityCategory> = emptyList()

    fun getCommunityId(): String = communityId

    fun getChannelId(): String = channelId

    fun getCreatorId(): String = userId

    // The creator comes from the attached user property, not from userId, so it can be null even
    // though getCreatorId always returns an id.
    fun getCreator(): AmityUser? = user

    fun getDisplayName(): String = displayName

    fun getDescription(): String = description

    fun getAvatarFileId(): String? = avatarFileId

    fun getAvatar(): AmityImage? = avatar

    fun isOfficial(): Boolean = isOfficial

    fun isPublic(): Boolean = isPublic

    fun onlyAdminCanPost(): Boolean = onlyAdminCanPost

    fun getTags(): AmityTags = tags

    fun getMetadata(): JsonObject? = metadata

    fun getPostCount(): Int = postCount

    fun getMemberCount(): Int = memberCount

    fun isJoined(): Boolean = isJoined

    fun isDeleted(): Boolean = isDeleted

    fun getCategoryIds(): List<String> = categoryIds

    // Returns the attached list, which stays empty until it is set and need not match
    // getCategoryIds in length.
    fun getCategories(): List<AmityCommunityCategory> = categories

    // These two review switches are backed by needApprovalOnPostCreation and
    // needApprovalOnCommentCreation.
    fun isPostReviewEnabled(): Boolean = needApprovalOnPostCreation

    fun isCommentReviewEnabled(): Boolean = needApprovalOnCommentCreation

    fun getStorySettings(): AmityCommunityStorySettings = storySettings

    fun isDiscoverable(): Boolean = isDiscoverable

    fun requiresJoinApproval(): Boolean = requiresJoinApproval

    fun getCreatedAt(): DateTime? = createdAt

    fun getUpdatedAt(): DateTime? = updatedAt
}
