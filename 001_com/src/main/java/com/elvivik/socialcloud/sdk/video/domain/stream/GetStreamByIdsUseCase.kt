package com.elvivik.socialcloud.sdk.video.domain.stream

import com.elvivik.socialcloud.sdk.model.video.stream.AmityStream
import com.elvivik.socialcloud.sdk.video.data.stream.StreamRepositoryHelper
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.mapper.EkoStreamMapper

/**
 * The stored streams of the ids, with their creators and thumbnails, in the order of the ids; ids
 * not stored are left out. Never goes to the server.
 */
class GetStreamByIdsUseCase {
    fun execute(streamIds: List<String>): List<AmityStream> = streamIds.mapNotNull { id ->
        UserDatabase.get().streamDao().getByIdNow(id)?.let { EkoStreamMapper().map(StreamRepositoryHelper().attachDataToEntity(it)) }
    }
}
