package com.syvavia.ekosdk.internal.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The upload endpoint setup() was last given; its table holds one row, the current one.
 */
@Entity(tableName = "upload_url")
class AmityUploadUrl(@PrimaryKey var uploadUrl: String) {

    companion object {
        @JvmStatic
        fun create(uploadUrl: String) = AmityUploadUrl(uploadUrl)
    }
}
