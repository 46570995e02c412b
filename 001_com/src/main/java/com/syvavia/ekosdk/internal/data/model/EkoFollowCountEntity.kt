package com.syvavia.ekosdk.internal.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.syvavia.ekosdk.EkoObject

/**
 * How many users follow [userId], how many it follows, and how many follow requests to it wait.
 */
@Entity(tableName = "follow_count")
class EkoFollowCountEntity : EkoObject() {

    @PrimaryKey
    lateinit var userId: String

    var followerCount: Int = 0

    var followingCount: Int = 0

    var pendingCount: Int = 0

    override fun getId(): String = userId
}
