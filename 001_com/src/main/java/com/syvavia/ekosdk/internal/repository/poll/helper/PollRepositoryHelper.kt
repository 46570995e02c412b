/*
 * Converts a stored poll entity into the public poll model, creating a new mapper for each
 * conversion; marked for worker-thread use.
 */
package com.syvavia.ekosdk.internal.repository.poll.helper

import androidx.annotation.WorkerThread
import com.elvivik.socialcloud.sdk.social.feed.AmityPoll
import com.syvavia.ekosdk.internal.entity.PollEntity
import com.syvavia.ekosdk.internal.mapper.EkoPollMapper

class PollRepositoryHelper {
    @WorkerThread
    fun mapToExternalModel(input: PollEntity): AmityPoll {
        return EkoPollMapper().map(input)
    }

}
