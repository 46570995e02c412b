package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.syvavia.ekosdk.EkoChannelExtra
import com.syvavia.ekosdk.EkoChannelReadStatus

@Dao
abstract class EkoChannelExtraDao {

    /**
     * Adds the rows of channels that have none yet; existing rows keep the device's read positions.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertIfAbsent(extras: List<EkoChannelExtra>)

    @Query("SELECT * FROM channel_extra WHERE channelId = :channelId LIMIT 1")
    abstract fun getByIdNow(channelId: String): EkoChannelExtra?

    @Query("UPDATE channel_extra SET readStatus = :readStatus")
    abstract fun updateAllReadStatus(readStatus: EkoChannelReadStatus)

    /**
     * Moves the device's read position in the channel forward to [segment]; a lower one changes nothing.
     */
    @Query("UPDATE channel_extra SET localReadToSegment = :segment WHERE channelId = :channelId AND localReadToSegment < :segment")
    abstract fun updateLocalReadToSegment(channelId: String, segment: Int)

    @Query("UPDATE channel_extra SET readStatus = :readStatus WHERE channelId = :channelId")
    abstract fun updateReadStatus(channelId: String, readStatus: EkoChannelReadStatus)
}
