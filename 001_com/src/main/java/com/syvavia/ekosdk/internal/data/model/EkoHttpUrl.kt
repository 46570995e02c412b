package com.syvavia.ekosdk.internal.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The REST endpoint setup() was last given; its table holds one row, the current one.
 */
@Entity(tableName = "http_url")
class EkoHttpUrl(@PrimaryKey var httpUrl: String) {

    companion object {
        @JvmStatic
        fun create(httpUrl: String) = EkoHttpUrl(httpUrl)
    }
}
