/*
 * Holds one network user as an immutable parcelable value whose constructor fields stay private
 * and are read through getters. JsonObject metadata is parceled through JsonObjectParceler, and as
 * a ReactorObject the user is keyed by userId and dated by updatedAt.
 */
package com.elvivik.socialcloud.sdk.model.core.user

import android.os.Parcelable
import com.elvivik.socialcloud.sdk.core.JsonObjectParceler
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.google.gson.JsonObject
import com.syvavia.ekosdk.ReactorObject
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler
import org.joda.time.DateTime

/**
 * A user of the network, as the app sees it.
 */
@Parcelize
@TypeParceler<JsonObject?, JsonObjectParceler>
data class AmityUser(
    private val mid: String?,
    private val userId: String,
    private val displayName: String?,
    private val roles: AmityRoles?,
    private val flagCount: Int,
    private val metadata: JsonObject?,
    private val profileImg: String?,
    private val profileImgUrl: String?,
    private val description: String,
    private val createdAt: DateTime?,
    private val updatedAt: DateTime?,
    private val isGlobalBan: Boolean,
    private val isDeleted: Boolean,
    private val path: String?
) : Parcelable, ReactorObject {

    fun getUserId(): String = userId

    fun getDisplayName(): String? = displayName

    fun getDescription(): String = description

    // A user with null roles yields a fresh empty AmityRoles, so callers never receive null here.
    fun getRoles(): AmityRoles = roles ?: AmityRoles()

    fun getFlagCount(): Int = flagCount

    fun getMetadata(): JsonObject? = metadata

    // The avatar is kept as a file id in profileImg, while getAvatarCustomUrl returns the separate
    // url held in profileImgUrl.
    fun getAvatarFileId(): String? = profileImg

    fun getAvatarCustomUrl(): String? = profileImgUrl

    fun getCreatedAt(): DateTime? = createdAt

    fun getUpdatedAt(): DateTime? = updatedAt

    fun isGlobalBan(): Boolean = isGlobalBan

    fun isDeleted(): Boolean = isDeleted

    override fun updatedAt(): DateTime? = updatedAt

    override fun uniqueId(): String = userId
}
