package com.syvavia.ekosdk.internal.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The FCM token the app set for this device; its table holds one row, the current one.
 */
@Entity(tableName = "fcm_token")
class EkoFcmToken(@PrimaryKey var fcmToken: String)
