package com.syvavia.ekosdk.internal.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The API key setup() was last given; its table holds one row, the current one.
 */
@Entity(tableName = "api_key")
class EkoApiKey(@PrimaryKey var apiKey: String) {

    companion object {
        @JvmStatic
        fun create(apiKey: String) = EkoApiKey(apiKey)
    }
}
