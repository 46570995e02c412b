/*
 * Saves one channel membership query response into the local stores, sending each part through its
 * own mapper and local data store. The saves are chained with andThen, so each one starts only
 * after the previous one completes, and an error in one stops the later ones.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel.membership

import com.elvivik.socialcloud.sdk.common.QueryPersister
import com.elvivik.socialcloud.sdk.core.data.file.FileEntityMapper
import com.elvivik.socialcloud.sdk.core.data.file.FileLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.user.UserEntityMapper
import com.elvivik.socialcloud.sdk.core.data.user.UserLocalDataStore
import com.syvavia.ekosdk.internal.api.dto.ChannelMembershipQueryDto
import io.reactivex.rxjava3.core.Completable

/**
 * Stores files, users and then the memberships of a response, so that a member is observed only
 * once its user is stored.
 */
class ChannelMembershipQueryPersister : QueryPersister<ChannelMembershipQueryDto>() {

    override fun persist(dto: ChannelMembershipQueryDto): Completable {
        // Null lists in the response count as empty. The empty channel id list means
        // saveChannelMembers adds no not-a-member rows for this response.
        return FileLocalDataStore().saveFiles(FileEntityMapper().map(dto.files ?: emptyList()))
            .andThen(UserLocalDataStore().saveUsers(UserEntityMapper().map(dto.users ?: emptyList())))
            .andThen(
                ChannelMembershipLocalDataStore().saveChannelMembers(
                    ChannelMembershipEntityMapper().map(dto.channelMembershipDtoList ?: emptyList()),
                    emptyList()
                )
            )
    }
}
