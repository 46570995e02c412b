/*
 * Gson-mapped holder for the nullable "recordedUrls" string list.
 */
package com.elvivik.socialcloud.sdk.dto.video

import com.google.gson.annotations.SerializedName

data class EkoRoomRecordedUrlsDto (

    @SerializedName("recordedUrls")
    val recordedUrls: List<String>? = listOf())
