package com.syvavia.ekosdk.internal.entity

import androidx.room.Entity

/**
 * One category of one community: the rows that a category filter on communities reads.
 */
@Entity(tableName = "category", primaryKeys = ["communityId", "categoryId"])
class CommunityCategoryIdEntity(var communityId: String, var categoryId: String)
