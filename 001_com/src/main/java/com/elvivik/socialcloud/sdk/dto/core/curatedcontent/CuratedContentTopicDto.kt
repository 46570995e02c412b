/*
 * Carries a curated content topic's identity and pool metadata as parsed from JSON.
 */
package com.elvivik.socialcloud.sdk.dto.core.curatedcontent

import com.google.gson.annotations.SerializedName

/**
 * refreshedAt is kept as the raw string and is not parsed here.
 */
data class CuratedContentTopicDto(
    @SerializedName("topicId")
    val topicId: String,

    @SerializedName("topicName")
    val topicName: String,

    @SerializedName("refreshedAt")
    val refreshedAt: String? = null,

    @SerializedName("poolSize")
    val poolSize: Int = 0,
)
