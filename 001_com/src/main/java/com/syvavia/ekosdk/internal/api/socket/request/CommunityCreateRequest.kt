/*
 * Holds the settings for creating a community. Every field is nullable and defaults to null, so a
 * caller sets only the options it needs, such as display name, privacy, approval rules, members
 * and tags.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.google.gson.JsonObject

data class CommunityCreateRequest(
    val displayName: String? = null,
    val description: String? = null,
    val categoryIds: List<String>? = null,
    val isPublic: Boolean? = null,
    val metadata: JsonObject? = null,
    val userIds: List<String>? = null,
    val avatarFileId: String? = null,
    val needApprovalOnPostCreation: Boolean? = null,
    val needApprovalOnCommentCreation: Boolean? = null,
    val onlyAdminCanPost: Boolean? = null,
    val allowCommentInStory: Boolean? = null,
    val isDiscoverable: Boolean? = null,
    val requiresJoinApproval: Boolean? = null,
    val tags: List<String>? = null
)
