/*
 * Holds one event record as Gson reads it from or writes it to JSON, with each property bound to
 * its JSON key by @SerializedName.
 */
package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

/**
 * Every property is nullable and defaults to null, so a key missing from the JSON leaves null
 * rather than failing. Because every parameter has a default, Kotlin also emits a no-argument
 * constructor, which Gson can use. The metadata property stays an untyped JsonObject, so its
 * nested fields pass through unparsed. Being a data class, it derives equals, hashCode and copy
 * from all of these properties.
 */
internal data class EventDto(
    @SerializedName("publicId")
    val publicId: String? = null,
    @SerializedName("eventId")
    val eventId: String? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("startTime")
    val startTime: DateTime? = null,
    @SerializedName("endTime")
    val endTime: DateTime? = null,
    @SerializedName("coverImageFileId")
    val coverImageFileId: String? = null,
    @SerializedName("originType")
    val originType: String? = null,
    @SerializedName("originId")
    val originId: String? = null,
    @SerializedName("isOriginPublic")
    val isOriginPublic: Boolean? = null,
    @SerializedName("livestreamId")
    val livestreamId: String? = null,
    @SerializedName("userId")
    val userId: String? = null,
    @SerializedName("discussionCommunityId")
    val discussionCommunityId: String? = null,
    @SerializedName("postId")
    val postId: String? = null,
    @SerializedName("rsvpCount")
    val rsvpCount: Int? = null,
    @SerializedName("interestedCount")
    val interestedCount: Int? = null,
    @SerializedName("isLocationVisible")
    val isLocationVisible: Boolean? = null,
    @SerializedName("location")
    val location: String? = null,
    @SerializedName("externalUrl")
    val externalUrl: String? = null,
    @SerializedName("metadata")
    val metadata: JsonObject? = null,

    @SerializedName("createdAt")
    val createdAt: DateTime? = null,
    @SerializedName("updatedAt")
    val updatedAt: DateTime? = null,
    @SerializedName("path")
    val path: String? = null
)
