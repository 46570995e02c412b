/*
 * Saves a channel query result to local storage in four steps: files, then users, then channel
 * memberships, then the channels themselves. The steps are chained with andThen, so each one
 * starts only after the one before it completes, and an error stops the saves after it.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel

import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipEntityMapper
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipLocalDataStore
import com.elvivik.socialcloud.sdk.common.QueryPersister
import com.elvivik.socialcloud.sdk.core.data.file.FileEntityMapper
import com.elvivik.socialcloud.sdk.core.data.file.FileLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.user.UserEntityMapper
import com.elvivik.socialcloud.sdk.core.data.user.UserLocalDataStore
import com.syvavia.ekosdk.internal.api.dto.ChannelQueryDto
import io.reactivex.rxjava3.core.Completable

class ChannelMockPersister: QueryPersister<ChannelQueryDto>(){

    override fun persist(dto: ChannelQueryDto): Completable {

        return FileLocalDataStore().saveFiles(FileEntityMapper().map(dto.files))
            .andThen(UserLocalDataStore().saveUsers(UserEntityMapper().map(dto.users)))
            .andThen(ChannelMembershipLocalDataStore().saveChannelMembers(
                ChannelMembershipEntityMapper().map(dto.channelMembershipDtoList),
                dto.channelDtoList.map { it.channelId }
            ))
            .andThen (
                ChannelLocalDataStore().saveChannels(ChannelEntityMapper().map(dto.channelDtoList))
            )
    }

}
