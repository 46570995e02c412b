/*
 * Saves a room list response into local stores as one sequential Completable chain. The order is
 * files, users, user flags, moderation records from both sources, child rooms, then top-level
 * rooms, and finally post notifications. Each step starts only after the previous one completes,
 * and an error ends the chain without running the later steps. Null lists in the DTO are treated
 * as empty.
 */
package com.elvivik.socialcloud.sdk.core.data.room

import com.elvivik.socialcloud.sdk.common.QueryPersister
import com.elvivik.socialcloud.sdk.core.data.file.FileEntityMapper
import com.elvivik.socialcloud.sdk.core.data.file.FileLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.user.UserEntityMapper
import com.elvivik.socialcloud.sdk.core.data.user.UserLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.user.flag.UserFlagEntityMapper
import com.elvivik.socialcloud.sdk.core.data.user.flag.UserFlagLocalDataStore
import com.elvivik.socialcloud.sdk.dto.video.RoomListDto
import com.elvivik.socialcloud.sdk.social.data.post.PostLocalDataStore
import io.reactivex.rxjava3.core.Completable

internal class RoomQueryPersister : QueryPersister<RoomListDto>() {
    override fun persist(dto: RoomListDto): Completable {
        return FileLocalDataStore()
            .saveFiles(FileEntityMapper().map(dto.files ?: emptyList()))
            .andThen(
                UserLocalDataStore()
                    .saveUsers(UserEntityMapper().map(dto.users ?: emptyList()))
            )
            .andThen(
                UserFlagLocalDataStore()
                    .saveFlags(UserFlagEntityMapper().map(dto.users ?: emptyList()))
            )
            .andThen(
                RoomModerationLocalDataStore()
                    .saveModerations(RoomModerationEntityMapper().map(dto.roomModerations ?: emptyList()))
            )
            .andThen(
                RoomModerationLocalDataStore()
                    .saveModerations(RoomModerationEntityMapper().mapFromRooms((dto.rooms ?: emptyList()) + (dto.roomChildren ?: emptyList())))
            )
            .andThen(
                RoomLocalDataStore()
                    .saveRooms(RoomEntityMapper().map(dto.roomChildren ?: emptyList()))
            )
            .andThen(
                RoomLocalDataStore()
                    .saveRooms(RoomEntityMapper().map(dto.rooms ?: emptyList()))
            )
            .andThen(Completable.defer {
                // Runs only after every save above has completed. Only top-level rooms with
                // referenceType "post" are considered, not roomChildren. A referenceId that
                // appears on several rooms is notified once per room.
                Completable.fromAction {
                    // notify posts that reference the saved rooms
                    dto.rooms
                        ?.filter { it.referenceType != null && it.referenceType == "post" }
                        ?.mapNotNull { it.referenceId }
                        ?.forEach { referenceId ->
                            PostLocalDataStore().notifyPost(referenceId)
                        }
                }
            })
    }
}
