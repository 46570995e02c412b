/*
 * Flags and unflags one message by id, running a new use case for each call and returning its
 * result as an RxJava 2 Completable.
 */
package com.syvavia.ekosdk.message.flag

import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.report.AmityFlagger
import com.syvavia.ekosdk.internal.usecase.message.FlagMessageUseCase
import com.syvavia.ekosdk.internal.usecase.message.UnFlagMessageUseCase

import io.reactivex.Completable

class AmityMessageFlagger internal constructor(private val messageId: String): AmityFlagger() {

    fun flag(): Completable {
        val usecase = FlagMessageUseCase()

        return usecase.execute(messageId)
            .toV2()
    }

    /**
     * Mirrors flag() with the unflag use case for the same message id.
     */
    fun unflag(): Completable {
        val usecase = UnFlagMessageUseCase()

        return usecase.execute(messageId)
            .toV2()
    }
}
