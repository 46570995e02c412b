/*
 * Gson payload of one community category. categoryId has no default, so Kotlin emits no no-arg
 * constructor, and Gson builds the object without running the defaults, so absent keys come
 * through as null.
 */
package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

data class EkoCommunityCategoryDto(
    @SerializedName("categoryId") val categoryId: String,
    @SerializedName("name") val name: String? = null,
    @SerializedName("avatarFileId") val avatarFileId: String? = null,
    @SerializedName("metadata") val metadata: JsonObject? = null,
    @SerializedName("isDeleted") val deleted: Boolean? = null,
    @SerializedName("createdAt") val createdAt: DateTime? = null,
    @SerializedName("updatedAt") val updatedAt: DateTime? = null,
)
