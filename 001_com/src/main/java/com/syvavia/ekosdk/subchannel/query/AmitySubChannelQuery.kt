/*
 * Describes a paged sub-channel query: the Builder collects a channel id and two flags, build()
 * fixes them in an AmitySubChannelQuery, and query() hands them to SubChannelPagingDataUseCase for
 * a Flowable of PagingData.
 */
package com.syvavia.ekosdk.subchannel.query

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.chat.subchannel.AmitySubChannel
import com.syvavia.ekosdk.internal.usecase.subchannel.SubChannelPagingDataUseCase
import io.reactivex.rxjava3.core.Flowable

class AmitySubChannelQuery(private val channelId: String, private val excludeMainSubChannel: Boolean, private val isDeleted: Boolean) {

    class Builder {
        /**
         * Must be set before build(), or reading the lateinit throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var channelId: String
        /**
         * Both flags stay false unless their setters are called.
         */
        private var excludeDefaultSubChannel: Boolean = false
        private var isDeleted: Boolean = false

        fun channelId(channelId: String) = apply {
            this.channelId = channelId
        }

        fun excludeMainSubChannel(excludeDefaultSubChannel: Boolean) = apply {
            this.excludeDefaultSubChannel = excludeDefaultSubChannel
        }

        fun isDeleted(isDeleted: Boolean) = apply {
            this.isDeleted = isDeleted
        }

        fun build(): AmitySubChannelQuery {
            return AmitySubChannelQuery(channelId, excludeDefaultSubChannel, isDeleted)
        }
    }

    fun query(): Flowable<PagingData<AmitySubChannel>> {
        return SubChannelPagingDataUseCase().execute(channelId, excludeMainSubChannel, isDeleted)
    }

}
