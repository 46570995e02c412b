/*
 * Writes a follow query result to the local stores: follows become status entities, counts become
 * count entities, and files and users go through their own entity mappers. map returns Unit, so it
 * is called only for these writes, as EkoFollowEventPersister does for follow events. It blocks
 * its caller until the last write is done.
 */
package com.syvavia.ekosdk.internal.api.mapper

import com.elvivik.socialcloud.sdk.core.data.file.FileEntityMapper
import com.elvivik.socialcloud.sdk.core.data.file.FileLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.follow.FollowLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.user.UserEntityMapper
import com.elvivik.socialcloud.sdk.core.data.user.UserLocalDataStore
import com.syvavia.ekosdk.internal.api.dto.EkoFollowQueryDto
import com.syvavia.ekosdk.internal.data.model.EkoFollowCountEntity
import com.syvavia.ekosdk.internal.data.model.EkoUserFollowStatusEntity
import org.joda.time.DateTime

interface EkoFollowQueryMapper : EkoObjectMapper<EkoFollowQueryDto, Unit> {

    companion object {

        @JvmField
        val MAPPER: EkoFollowQueryMapper =
            object : EkoFollowQueryMapper {
                // Stores, in order, the files, the users, the follows and the follow counts. A
                // follow without both ends is skipped.
                override fun map(dto: EkoFollowQueryDto) {
                    val follows = dto.follows.mapNotNull { follow ->
                        val from = follow.from ?: return@mapNotNull null
                        val to = follow.to ?: return@mapNotNull null
                        EkoUserFollowStatusEntity().apply {
                            followId = EkoUserFollowStatusEntity.idOf(from, to)
                            sourceUserId = from
                            targetUserId = to
                            status = follow.status ?: "none"
                            createdAt = follow.createdAt
                            // A missing updatedAt is set to the moment of mapping, so every row
                            // written here carries an update time.
                            updatedAt = follow.updatedAt ?: DateTime.now()
                        }
                    }
                    // A null count list maps to an empty one, so saveFollowCount then gets nothing
                    // to save.
                    val counts = dto.followCounts.orEmpty().map { count ->
                        EkoFollowCountEntity().apply {
                            userId = count.userId
                            followerCount = count.followerCount
                            followingCount = count.followingCount
                            pendingCount = count.pendingCount
                        }
                    }
                    // andThen starts each write only after the previous one completes;
                    // blockingAwait waits on the calling thread and rethrows the first error,
                    // after which the later writes never run.
                    FileLocalDataStore().saveFiles(FileEntityMapper().map(dto.files.orEmpty()))
                        .andThen(UserLocalDataStore().saveUsers(UserEntityMapper().map(dto.users.orEmpty())))
                        .andThen(FollowLocalDataStore().saveFollow(follows))
                        .andThen(FollowLocalDataStore().saveFollowCount(counts))
                        .blockingAwait()
                }
            }
    }
}
