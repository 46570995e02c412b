/*
 * Used as an RxJava mapping function that persists a channel membership query and then passes the
 * same query object downstream unchanged.
 */
package com.syvavia.ekosdk.internal.data.boundarycallback

import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipQueryPersister
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.api.dto.ChannelMembershipQueryDto
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal object PersistChannelMembershipQuery : Function<ChannelMembershipQueryDto, SingleSource<out ChannelMembershipQueryDto>> {
    override fun apply(it: ChannelMembershipQueryDto): SingleSource<out ChannelMembershipQueryDto> {
        // The input is emitted only after persisting completes, so a persistence error reaches
        // subscribers instead of the query.
        return ChannelMembershipQueryPersister().persist(it)
                .toV2()
                .andThen(Single.just(it))
    }

}
