package com.syvavia.ekosdk.internal.usecase.post

import com.elvivik.socialcloud.sdk.core.mention.AmityMentionType
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget

/**
 * Shared by the post creating use cases.
 */
interface PostCreateUseCase {

    /**
     * The mentioned user ids as one user mention; none when there are no ids.
     */
    fun mapMentionees(userIds: List<String>?): List<AmityMentioneeTarget>? =
        userIds?.takeIf { it.isNotEmpty() }?.let { listOf(AmityMentioneeTarget(AmityMentionType.USER.apiKey, it)) }
}
