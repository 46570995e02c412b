/*
 * Adapts EventComposerUseCase to an Rx Function, so paged events can be composed with
 * Flowable.map.
 */
package com.syvavia.ekosdk.internal.usecase.event

import androidx.paging.PagingData
import androidx.paging.map
import com.elvivik.socialcloud.sdk.model.social.event.AmityEvent
import com.elvivik.socialcloud.sdk.social.domain.event.EventComposerUseCase
import io.reactivex.rxjava3.functions.Function

/**
 * Fills in each paged event's creator, cover image and target community.
 */
internal object EventMapper : Function<PagingData<AmityEvent>, PagingData<AmityEvent>> {
    /**
     * PagingData.map applies the lambda as pages are collected, with a new composer for every
     * event.
     */
    override fun apply(pagingData: PagingData<AmityEvent>): PagingData<AmityEvent> =
        pagingData.map { EventComposerUseCase().execute(it) }
}
