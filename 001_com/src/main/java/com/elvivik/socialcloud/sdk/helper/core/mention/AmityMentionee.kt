package com.elvivik.socialcloud.sdk.helper.core.mention

import com.elvivik.socialcloud.sdk.model.core.user.AmityUser

/**
 * Who a message, post or comment mentions: one user, or everyone in the channel.
 */
sealed class AmityMentionee {
    class USER(val userId: String) : AmityMentionee() {
        var user: AmityUser? = null
            internal set
    }

    object CHANNEL : AmityMentionee()
}
