package com.elvivik.socialcloud.sdk.social.data.storytarget

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.elvivik.socialcloud.sdk.entity.social.story.StoryTargetEntity
import org.joda.time.DateTime

@Dao
interface StoryTargetDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(targets: List<StoryTargetEntity>)

    @Query("SELECT * FROM story_target WHERE targetType = :targetType AND targetId = :targetId LIMIT 1")
    fun getNow(targetType: String, targetId: String): StoryTargetEntity?

    /** Raises the seen expiry this device knows to [expiresAt]; a later one already stored stays (UTC ISO texts sort by time). */
    @Query("UPDATE story_target SET localLastStorySeenExpiresAt = :expiresAt WHERE targetType = :targetType AND targetId = :targetId AND (localLastStorySeenExpiresAt IS NULL OR localLastStorySeenExpiresAt < :expiresAt)")
    fun updateLocalLastStorySeenExpiresAt(targetType: String, targetId: String, expiresAt: DateTime?)
}
