/*
 * Composes every message in a PagingData with MessageComposerUseCase.
 */
package com.syvavia.ekosdk.internal.usecase.message

import androidx.paging.PagingData
import androidx.paging.map
import com.elvivik.socialcloud.sdk.chat.domain.message.MessageComposerUseCase
import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessage
import io.reactivex.rxjava3.functions.Function
import java.util.concurrent.Executors

internal object MessagePagingMapper :
    Function<PagingData<AmityMessage>, PagingData<AmityMessage>> {
    override fun apply(pagingData: PagingData<AmityMessage>): PagingData<AmityMessage> {
        // The composition runs on an executor from Executors.newCachedThreadPool, not on the
        // emitting thread, and a new pool is created on every apply call.
        return pagingData.map(Executors.newCachedThreadPool()) { MessageComposerUseCase().execute(it) }
    }
}
