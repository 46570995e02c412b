/*
 * Holds one user's membership record in a community as a Parcelable data value. Its fields are
 * private and read only through getter methods. Parcelize generates the parceling code, so the
 * record can be passed between Android components.
 */
package com.elvivik.socialcloud.sdk.social.community

import android.os.Parcelable
import com.elvivik.socialcloud.sdk.model.core.permission.AmityPermissions
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.elvivik.socialcloud.sdk.model.core.user.AmityUser
import kotlinx.android.parcel.Parcelize
import org.amity.types.ObjectId
import org.joda.time.DateTime

@Parcelize
data class AmityCommunityMember(
    private val communityId: String = ObjectId.get().toHexString(),
    private val userId: String,
    private val channelId: String,
    private val isBanned: Boolean,
    private var roles: AmityRoles,
    private var permissions: AmityPermissions,
    private val createdAt: DateTime,
    private val updatedAt: DateTime,
    internal var user: AmityUser?
) : Parcelable {

    fun getCommunityId(): String {
        return communityId
    }

    fun getUserId(): String {
        return userId
    }

    fun getChannelId(): String {
        return channelId
    }

    fun isBanned(): Boolean {
        return isBanned
    }

    /**
     * Nullable because the user object is an internal var: it may be absent, and code inside the
     * module can reassign it after construction.
     */
    fun getUser(): AmityUser? {
        return user
    }

    fun getRoles(): AmityRoles {
        return roles
    }

    fun getCreatedAt(): DateTime {
        return createdAt
    }

    fun getUpdatedAt(): DateTime {
        return updatedAt
    }
}
