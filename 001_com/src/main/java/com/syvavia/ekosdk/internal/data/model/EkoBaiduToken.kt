package com.syvavia.ekosdk.internal.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The Baidu push API key the app set, with the token, user id and channel id Baidu issued for
 * this device (null until Baidu reports them). Its table holds one row, the current one.
 */
@Entity(tableName = "baidu_token")
class EkoBaiduToken(
    @PrimaryKey var apiKey: String,
    var token: String? = null,
    var userId: String? = null,
    var channelId: String? = null
)
