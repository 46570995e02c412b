package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

/**
 * One user's response to an event. Every field is nullable because Gson leaves absent keys null.
 */
internal data class EventRSVPDto(
    @SerializedName("rsvpId")
    val rsvpId: String? = null,
    @SerializedName("eventId")
    val eventId: String? = null,
    @SerializedName("userId")
    val userId: String? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("path")
    val path: String? = null,
    @SerializedName("createdAt")
    val createdAt: DateTime? = null,
    @SerializedName("updatedAt")
    val updatedAt: DateTime? = null
)
