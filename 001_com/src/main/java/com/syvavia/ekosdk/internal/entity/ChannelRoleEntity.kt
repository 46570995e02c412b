package com.syvavia.ekosdk.internal.entity

import androidx.room.Entity

/**
 * One role of a channel member, so that member lists can be narrowed by role.
 */
@Entity(tableName = "channel_role", primaryKeys = ["channelId", "userId", "roleName"])
class ChannelRoleEntity(val channelId: String, val userId: String, val roleName: String)
