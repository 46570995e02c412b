package com.elvivik.socialcloud.sdk.dto.video

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.syvavia.ekosdk.internal.api.dto.EkoObjectDto
import org.joda.time.DateTime

/**
 * A video stream as the server sends it: [watcherData] and [broadcasterData] hold the urls to watch
 * and to broadcast to (the latter only for the stream's creator), [recordings] one object per
 * recording of the ended broadcast.
 */
data class EkoStreamDto(
    @SerializedName("streamId") val streamId: String,
    @SerializedName("title") val title: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("metadata") val metadata: JsonObject? = null,
    @SerializedName("isDeleted") val isDeleted: Boolean = false,
    @SerializedName("thumbnailFileId") val thumbnailFileId: String? = null,
    @SerializedName("userId") val userId: String? = null,
    @SerializedName("watcherData") val watcherData: JsonObject? = null,
    @SerializedName("broadcasterData") val broadcasterData: JsonObject? = null,
    @SerializedName("recordings") val recordings: JsonArray? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("isReconnecting") val isReconnecting: Boolean = false,
    @SerializedName("resolution") val resolution: String? = null,
    @SerializedName("createdAt") val createdAt: DateTime? = null,
    @SerializedName("updatedAt") val updatedAt: DateTime? = null,
) : EkoObjectDto()
