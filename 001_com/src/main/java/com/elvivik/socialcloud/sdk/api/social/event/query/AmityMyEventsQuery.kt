package com.elvivik.socialcloud.sdk.api.social.event.query

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.model.social.event.AmityEvent
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventRSVPStatus
import com.syvavia.ekosdk.internal.usecase.event.GetMyEventsPagingDataUseCase
import io.reactivex.rxjava3.core.Flowable

/**
 * Fetches a list of Amity events that you have RSVP
 *
 * ### How to use automatic syncing
 * ```kt
 * private val disposable: Disposable()
 *
 * AmityMyEventsQuery.Builder()
 *    .status(AmityEventRSVPStatus.GOING)
 *    .build()
 *    .query()
 *    .subscribeBy(
 *        onNext = { events ->
 *            // Returns an updated list whenever the query ordering changes
 *        },
 *        onError = {
 *            // An error occurred
 *
 *        })
 *    .addTo(disposable)
 *
 * // Call dispose to stop automatic updates dispose
 *
 * ```
 */

class AmityMyEventsQuery(private val status: AmityEventRSVPStatus?) {

    /**
     * Each call builds a new use case and passes status unchanged. It stays null when
     * Builder.status was never called.
     */
    fun query(): Flowable<PagingData<AmityEvent>> {
        return GetMyEventsPagingDataUseCase().execute(status)
    }

    class Builder {

        private var status: AmityEventRSVPStatus? = null

        /**
         * A later call overwrites the earlier value. Null cannot be passed, so the filter cannot
         * be cleared once set.
         */
        fun status(status : AmityEventRSVPStatus) = apply {
            this.status = status
        }

        fun build(): AmityMyEventsQuery {
            return AmityMyEventsQuery(this.status)
        }
    }
}
