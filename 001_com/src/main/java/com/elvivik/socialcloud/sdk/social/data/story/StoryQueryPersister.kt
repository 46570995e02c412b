/*
 * Runs as one Completable chain, and each andThen step starts only after the previous one
 * completes. If saving files or users fails, no stories or targets are written for that response.
 */
package com.elvivik.socialcloud.sdk.social.data.story

import com.elvivik.socialcloud.sdk.common.QueryPersister
import com.elvivik.socialcloud.sdk.core.data.file.FileEntityMapper
import com.elvivik.socialcloud.sdk.core.data.file.FileLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.user.UserEntityMapper
import com.elvivik.socialcloud.sdk.core.data.user.UserLocalDataStore
import com.elvivik.socialcloud.sdk.dto.social.story.StoryQueryDto
import com.elvivik.socialcloud.sdk.entity.social.story.StoryEntity
import com.elvivik.socialcloud.sdk.entity.social.story.StoryTargetEntity
import com.syvavia.ekosdk.internal.data.UserDatabase
import io.reactivex.rxjava3.core.Completable

/**
 * Stores files, users and then the stories, as synced, with their targets, so that each target
 * knows the expiry of its latest story while keeping how far the user has seen it.
 */
internal class StoryQueryPersister : QueryPersister<StoryQueryDto>() {

    override fun persist(dto: StoryQueryDto): Completable =
        FileLocalDataStore().saveFiles(FileEntityMapper().map(dto.files))
            .andThen(UserLocalDataStore().saveUsers(UserEntityMapper().map(dto.users)))
            .andThen(Completable.fromAction {
                // An empty response writes no stories or targets, though its files and users have
                // already been saved.
                if (dto.stories.isEmpty()) return@fromAction
                // Stories and targets go into one Room transaction, so an exception in either one
                // rolls both back.
                val database = UserDatabase.get()
                database.runInTransaction {
                    // REPLACE swaps the whole row for a known storyId, so any StoryEntity field
                    // not set below takes its default instead of keeping its stored value.
                    database.storyDao().insert(dto.stories.map { story ->
                        StoryEntity().apply {
                            storyId = story.storyId
                            targetType = story.targetType
                            targetId = story.targetId
                            creatorId = story.creatorId
                            dataType = story.dataType
                            data = story.data
                            reactions = story.reactions
                            reactionsCount = story.reactionsCount
                            isDeleted = story.isDeleted
                            expiresAt = story.expiresAt
                            createdAt = story.createdAt
                            updatedAt = story.updatedAt
                        }
                    })
                    // Deleted stories leave their target unchanged. The rest are grouped by
                    // (targetType, targetId), one row per target. The stored row is read first, so
                    // fields not set here survive the REPLACE.
                    database.storyTargetDao().insert(dto.stories.filter { !it.isDeleted }.groupBy { it.targetType to it.targetId }.map { (key, stories) ->
                        (database.storyTargetDao().getNow(key.first, key.second) ?: StoryTargetEntity().apply {
                            targetType = key.first
                            targetId = key.second
                        }).apply {
                            // The stored expiry is part of the max, so it never moves back. For
                            // example, stored 10:00 with response expiries 09:00 and 11:00 gives
                            // 11:00, and with none of either it stays null.
                            lastStoryExpiresAt = (stories.mapNotNull { it.expiresAt } + listOfNotNull(lastStoryExpiresAt)).maxOrNull()
                        }
                    })
                }
            })
}
