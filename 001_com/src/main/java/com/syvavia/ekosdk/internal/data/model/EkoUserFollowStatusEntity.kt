package com.syvavia.ekosdk.internal.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.syvavia.ekosdk.EkoObject

/**
 * The follow of [sourceUserId] toward [targetUserId] as last known; status is an AmityFollowStatus
 * apiKey ("none" once it has ended).
 */
@Entity(tableName = "follow")
class EkoUserFollowStatusEntity : EkoObject() {

    @PrimaryKey
    lateinit var followId: String

    lateinit var sourceUserId: String

    lateinit var targetUserId: String

    lateinit var status: String

    override fun getId(): String = followId

    companion object {
        /** The id of the follow of [sourceUserId] toward [targetUserId]. */
        fun idOf(sourceUserId: String, targetUserId: String): String = "$sourceUserId/$targetUserId"
    }
}
