package com.elvivik.socialcloud.sdk.social.data.story

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.elvivik.socialcloud.sdk.entity.social.story.StoryEntity

@Dao
interface StoryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(stories: List<StoryEntity>)

    @Query("SELECT * FROM story WHERE storyId = :storyId LIMIT 1")
    fun getByIdNow(storyId: String): StoryEntity?

    /** Rewrites the story as it is, so that its observers read it again. */
    @Query("UPDATE story SET storyId = storyId WHERE storyId = :storyId")
    fun notifyStory(storyId: String)
}
