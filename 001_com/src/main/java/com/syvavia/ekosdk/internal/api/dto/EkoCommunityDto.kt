/*
 * Gson payload of one community as the server sends it. It carries two identifiers: _id, read into
 * mid, and communityId. It also names the community's channel. It refers to its categories, avatar
 * file and creating user only by id. A CommunityListQueryDto sends the matching categories, files
 * and users in lists beside the communities.
 */
package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

/**
 * Every parameter defaults to null, so Kotlin emits a no-arg constructor and Gson fills only the
 * keys present. postsCount and membersCount are therefore null rather than zero when the server
 * omits them, and callers must choose their own fallback.
 */
data class EkoCommunityDto(
    @SerializedName("_id") val mid: String? = null,
    @SerializedName("communityId") val communityId: String? = null,
    @SerializedName("path") val path: String? = null,
    @SerializedName("channelId") val channelId: String? = null,
    @SerializedName("userId") val userId: String? = null,
    @SerializedName("displayName") val displayName: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("avatarFileId") val avatarFileId: String? = null,
    @SerializedName("isOfficial") val isOfficial: Boolean? = null,
    @SerializedName("isPublic") val isPublic: Boolean? = null,
    @SerializedName("onlyAdminCanPost") val onlyAdminCanPost: Boolean? = null,
    @SerializedName("tags") val tags: List<String>? = null,
    @SerializedName("metadata") val metadata: JsonObject? = null,
    @SerializedName("postsCount") val postsCount: Int? = null,
    @SerializedName("membersCount") val membersCount: Int? = null,
    @SerializedName("isJoined") val isJoined: Boolean? = null,
    @SerializedName("isDeleted") val isDeleted: Boolean? = null,
    @SerializedName("categoryIds") val categoryIds: List<String>? = null,
    @SerializedName("needApprovalOnPostCreation") val needApprovalOnPostCreation: Boolean? = null,
    @SerializedName("needApprovalOnCommentCreation") val needApprovalOnCommentCreation: Boolean? = null,
    @SerializedName("allowCommentInStory") val allowCommentInStory: Boolean? = null,
    @SerializedName("isDiscoverable") val isDiscoverable: Boolean? = null,
    @SerializedName("requiresJoinApproval") val requiresJoinApproval: Boolean? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("editedAt") val editedAt: DateTime? = null,
    @SerializedName("createdAt") val createdAt: DateTime? = null,
    @SerializedName("updatedAt") val updatedAt: DateTime? = null,
)
