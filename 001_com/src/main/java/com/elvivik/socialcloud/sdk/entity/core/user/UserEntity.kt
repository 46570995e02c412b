package com.elvivik.socialcloud.sdk.entity.core.user

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.elvivik.socialcloud.sdk.model.core.permission.AmityPermissions
import com.elvivik.socialcloud.sdk.model.core.role.AmityRoles
import com.syvavia.ekosdk.EkoObject
import com.google.gson.JsonObject

/**
 * A user as cached from the server. userId is the id apps use; mid is the server's internal id
 * (the MQTT user name of the current user).
 */
@Entity(tableName = "user")
class UserEntity : EkoObject() {

    @PrimaryKey
    lateinit var userId: String

    var mid: String? = null

    var displayName: String? = null

    var description: String? = null

    var avatarFileId: String? = null

    var avatarCustomUrl: String? = null

    var roles: AmityRoles? = null

    var permissions: AmityPermissions? = null

    var flagCount: Int = 0

    var hashFlag: JsonObject? = null

    var metadata: JsonObject? = null

    var isGlobalBan: Boolean = false

    var isDeleted: Boolean = false

    var isBrand: Boolean = false

    var userType: String? = null

    var path: String? = null

    override fun getId(): String = userId
}
