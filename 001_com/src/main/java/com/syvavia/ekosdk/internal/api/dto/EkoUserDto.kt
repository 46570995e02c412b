package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

/**
 * User payload; its JSON keys come from the SerializedName annotations.
 */
data class EkoUserDto(
    @SerializedName("_id")
    val mid: String,
    @SerializedName("userId")
    val userId: String,
    @SerializedName("displayName")
    val displayName: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("avatarFileId")
    val avatarFileId: String? = null,
    @SerializedName("avatarCustomUrl")
    val avatarCustomUrl: String? = null,
    @SerializedName("roles")
    val roles: List<String>? = null,
    @SerializedName("permissions")
    val permissions: List<String>? = null,
    @SerializedName("flagCount")
    val flagCount: Int? = null,
    @SerializedName("hashFlag")
    val hashFlag: JsonElement? = null,
    @SerializedName("metadata")
    val metadata: JsonObject? = null,
    @SerializedName("isGlobalBan")
    val isGlobalBan: Boolean? = null,
    @SerializedName("isDeleted")
    val isDeleted: Boolean? = null,
    @SerializedName("isBrand")
    val isBrand: Boolean? = null,
    @SerializedName("userType")
    val userType: String? = null,
    @SerializedName("createdAt")
    val createdAt: DateTime? = null,
    @SerializedName("updatedAt")
    val updatedAt: DateTime? = null,
    @SerializedName("path")
    val path: String? = null
)
