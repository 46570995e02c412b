package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

/**
 * One uploaded file as the server sends it alongside the objects that use it. attributes holds
 * the file's name, extension, size, mimeType and metadata, and for videos its videoUrl map.
 */
data class EkoFileDto(
        @SerializedName("fileId")
        val fileId: String,
        @SerializedName("fileUrl")
        val fileUrl: String? = null,
        @SerializedName("type")
        val type: String? = null,
        @SerializedName("attributes")
        val attributes: JsonObject? = null,
        @SerializedName("createdAt")
        val createdAt: DateTime? = null,
        @SerializedName("updatedAt")
        val updatedAt: DateTime? = null
)
