package com.syvavia.ekosdk

import androidx.room.Embedded
import com.syvavia.ekosdk.internal.EkoChannelEntity
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity

/**
 * A stored channel with the read positions of its membership (membership_ columns) and of the device
 * (extra_ columns).
 */
class EkoChannelWithMembershipAndExtra : EkoChannelEntity() {

    @Embedded(prefix = "membership_")
    var channelMembership: ChannelMembershipEntity? = null

    @Embedded(prefix = "extra_")
    var channelExtra: EkoChannelExtra? = null
}
