package com.syvavia.ekosdk.internal.entity

import androidx.room.Entity
import com.elvivik.socialcloud.sdk.model.core.permission.AmityPermissions
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.syvavia.ekosdk.EkoObject

/**
 * A user's membership in a community: `member`, `banned` or `none`, with the roles held there.
 */
@Entity(tableName = "community_membership", primaryKeys = ["communityId", "userId"])
class CommunityMembershipEntity : EkoObject() {

    var communityId: String = ""
    var userId: String = ""
    var channelId: String? = null
    var communityMembership: String? = null
    var isBanned: Boolean? = false
    var roles: AmityRoles? = AmityRoles()
    var permissions: AmityPermissions? = AmityPermissions()

    override fun getId(): String = "$communityId/$userId"
}
