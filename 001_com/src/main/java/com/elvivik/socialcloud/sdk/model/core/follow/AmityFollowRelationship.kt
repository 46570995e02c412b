package com.elvivik.socialcloud.sdk.model.core.follow

import com.elvivik.socialcloud.sdk.model.core.user.AmityUser
import com.syvavia.ekosdk.ReactorObject
import org.joda.time.DateTime

/**
 * The follow of one user toward another. sourceUser and targetUser are null while the user is not
 * stored on the device.
 */
data class AmityFollowRelationship(
    val id: String,
    val sourceUserId: String,
    val sourceUser: AmityUser?,
    val targetUserId: String,
    val targetUser: AmityUser?,
    val status: AmityFollowStatus,
    val updatedAt: DateTime?
) : ReactorObject {

    override fun updatedAt(): DateTime? = updatedAt

    override fun uniqueId(): String = id
}
