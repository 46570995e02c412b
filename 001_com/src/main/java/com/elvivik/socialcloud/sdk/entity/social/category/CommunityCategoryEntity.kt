/*
 * Stores one community category as a row of the community_category table, keyed by categoryId.
 */
package com.elvivik.socialcloud.sdk.entity.social.category

import androidx.room.Entity
import com.google.gson.JsonObject
import com.syvavia.ekosdk.EkoObject

/**
 * A community category as the server last sent it.
 */
@Entity(tableName = "community_category", primaryKeys = ["categoryId"])
class CommunityCategoryEntity : EkoObject() {

    var categoryId: String = ""
    var name: String = ""
    var avatarFileId: String? = null
    var metadata: JsonObject? = null
    var isDeleted: Boolean = false

    /**
     * Returns the primary key, so the object's id and the row's key are always the same value; it
     * is empty until categoryId is set.
     */
    override fun getId(): String = categoryId
}
