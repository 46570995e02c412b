/*
 * Parcelable record of one user's membership in a channel. Its constructor values are private and
 * are read through getters. It meets the ReactorObject contract by reporting an id and an update
 * time.
 */
package com.elvivik.socialcloud.sdk.model.chat.member

import android.os.Parcelable

import com.elvivik.socialcloud.sdk.model.core.permission.AmityPermissions
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.elvivik.socialcloud.sdk.model.core.user.AmityUser
import com.syvavia.ekosdk.ReactorObject

import kotlinx.android.parcel.Parcelize

import org.joda.time.DateTime

@Parcelize
data class AmityChannelMember(
        private val userId: String,
        private val channelId: String,
        private val isMuted: Boolean,
        private val isBanned: Boolean,
        private val roles: AmityRoles,
        private val permissions: AmityPermissions,
        private val createdAt: DateTime?,
        private val updatedAt: DateTime?,
        internal var user: AmityUser? = null
) : Parcelable, ReactorObject {
        fun getUserId(): String {
                return userId
        }

        fun getChannelId(): String {
                return channelId
        }

        fun isMuted(): Boolean {
                return isMuted
        }

        fun isBanned(): Boolean {
                return isBanned
        }

        fun getRoles(): AmityRoles {
                return roles
        }

        /**
         * Stays null until code inside the module assigns the internal user field; nothing here
         * derives it from userId.
         */
        fun getUser(): AmityUser? {
                return user
        }

        override fun updatedAt(): DateTime? {
                return updatedAt
        }

        /**
         * The id combines the channel id and the user id.
         */
        override fun uniqueId(): String {
                return "$channelId/$userId"
        }
}
