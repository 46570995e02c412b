/*
 * Pairs a viewer-count display mode with a numeric threshold, parcelable so Android components can
 * pass it along.
 */
package com.elvivik.socialcloud.sdk.model.core.settings

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class AmityLiveViewerCountConfig(
    val mode: AmityLiveViewerCountMode,
    val threshold: Int
) : Parcelable {

    companion object {
        const val MIN_THRESHOLD = 1
        const val MAX_THRESHOLD = 1000
        const val DEFAULT_THRESHOLD = 50

        /**
         * Fallback configuration: ALWAYS_SHOW with a threshold of 50.
         */
        internal fun default() = AmityLiveViewerCountConfig(AmityLiveViewerCountMode.ALWAYS_SHOW, DEFAULT_THRESHOLD)

    }
}
