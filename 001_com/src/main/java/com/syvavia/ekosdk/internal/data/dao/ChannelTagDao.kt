/*
 * Keeps channel_tag rows in line with channels; replace deletes the tags of the given channels and
 * then inserts the new rows, in one transaction.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.syvavia.ekosdk.internal.entity.ChannelTagEntity

@Dao
abstract class ChannelTagDao {

    @Query("DELETE FROM channel_tag WHERE channelId IN (:channelIds)")
    abstract fun deleteByChannelIds(channelIds: List<String>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(tags: List<ChannelTagEntity>)

    /**
     * Makes [tags] the only tags of [channelIds].
     */
    @Transaction
    open fun replace(channelIds: List<String>, tags: List<ChannelTagEntity>) {
        deleteByChannelIds(channelIds)
        // Tags for channels outside channelIds are added, but the old tags of those channels are
        // not cleared.
        insert(tags)
    }
}
