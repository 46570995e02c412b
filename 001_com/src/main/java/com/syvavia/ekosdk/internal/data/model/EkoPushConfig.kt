package com.syvavia.ekosdk.internal.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Whether push notifications are registered on the server for a user of this device.
 */
@Entity(tableName = "push_config")
class EkoPushConfig(@PrimaryKey var userId: String, var state: State) {

    enum class State { REGISTERED, UNREGISTERED }
}
