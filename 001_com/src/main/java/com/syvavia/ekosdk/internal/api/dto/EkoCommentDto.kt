package com.syvavia.ekosdk.internal.api.dto

import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionMap
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

/**
 * A comment as the server sends it, alone or carried along with the posts it is on (referenceId).
 */
data class EkoCommentDto(
    @SerializedName("commentId")
    val commentId: String = "",
    @SerializedName("referenceId")
    val referenceId: String = "",
    @SerializedName("createdAt")
    val createdAt: DateTime? = null,
    @SerializedName("path")
    val path: String = "",
    @SerializedName("referenceType")
    val referenceType: String = "",
    @SerializedName("userId")
    val userId: String = "",
    @SerializedName("parentId")
    val parentId: String? = null,
    @SerializedName("rootId")
    val rootId: String? = null,
    @SerializedName("dataType")
    val dataType: String? = null,
    @SerializedName("dataTypes")
    val dataTypes: List<String> = emptyList(),
    @SerializedName("data")
    val data: JsonObject? = null,
    @SerializedName("attachments")
    val attachments: JsonArray? = null,
    @SerializedName("metadata")
    val metadata: JsonObject? = null,
    @SerializedName("childrenNumber")
    val childrenNumber: Int = 0,
    @SerializedName("flagCount")
    val flagCount: Int = 0,
    @SerializedName("reactionsCount")
    val reactionCount: Int = 0,
    @SerializedName("reactions")
    val reactions: AmityReactionMap = AmityReactionMap(),
    @SerializedName("isDeleted")
    val deleted: Boolean = false,
    @SerializedName("editedAt")
    val editedAt: DateTime? = null,
    @SerializedName("updatedAt")
    val updatedAt: DateTime? = null,
    @SerializedName("segmentNumber")
    val segmentNumber: Int = 0,
    @SerializedName("approvalStatus")
    val approvalStatus: String? = null,
    @SerializedName("mentionees")
    val mentionees: List<EkoMentioneesDto>? = null,
    @SerializedName("targetType")
    val targetType: String? = null,
    @SerializedName("targetId")
    val targetId: String? = null,
)
