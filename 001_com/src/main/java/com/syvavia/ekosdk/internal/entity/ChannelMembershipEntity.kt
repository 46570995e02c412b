package com.syvavia.ekosdk.internal.entity

import androidx.room.Entity
import com.elvivik.socialcloud.sdk.model.core.permission.AmityPermissions
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.syvavia.ekosdk.EkoObject

/**
 * One user's membership in one channel: how far the user has read (readToSegment) and was last
 * mentioned, membership (member, none or banned), mute and ban, roles and permissions.
 */
@Entity(tableName = "channel_membership", primaryKeys = ["channelId", "userId"])
class ChannelMembershipEntity : EkoObject() {

    private var id: String = ""

    var channelId: String = ""

    var userId: String = ""

    var readToSegment: Int = 0

    var lastMentionedSegment: Int = 0

    var membership: String? = null

    var isMuted: Boolean = false

    var isBanned: Boolean = false

    var roles: AmityRoles = AmityRoles()

    var permissions: AmityPermissions = AmityPermissions()

    /**
     * The channel id and user id together.
     */
    override fun getId(): String = id

    fun setId(id: String) {
        this.id = id
    }
}
