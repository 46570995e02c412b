/*
 * Parcelable value for one community category: its id, name, optional avatar and avatar file id,
 * optional JSON metadata, a deleted flag and creation and update times. Fields are read only
 * through the contract's getters, and metadata is written to a Parcel through JsonObjectParceler.
 */
package com.elvivik.socialcloud.sdk.social.community

import android.os.Parcelable
import com.elvivik.socialcloud.sdk.core.JsonObjectParceler
import com.elvivik.socialcloud.sdk.model.core.file.AmityImage
import com.google.gson.JsonObject
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler
import org.joda.time.DateTime

@Parcelize
data class AmityCommunityCategory (private val categoryId: String, private val name: String, internal var avatarFileId: String?, internal var avatar: AmityImage?, @TypeParceler<JsonObject?, JsonObjectParceler>() private val metadata: JsonObject?, private val isDeleted: Boolean, private val createdAt: DateTime?, private val updatedAt: DateTime?) : AmityCommunityCategoryContract, Parcelable {

    override fun getCategoryId(): String {
        return categoryId
    }

    override fun getName(): String {
        return name
    }

    /**
     * avatar and avatarFileId are internal vars, so code in this module can set them after
     * construction. This returns whatever was set last, or null; avatarFileId has no getter here.
     */
    override fun getAvatar(): AmityImage? {
        return avatar
    }

    override fun getMetadata(): JsonObject? {
        return metadata
    }

    override fun isDeleted(): Boolean {
        return isDeleted
    }

    override fun getCreatedAt(): DateTime? {
        return createdAt
    }

    override fun getUpdatedAt(): DateTime? {
        return updatedAt
    }
}
