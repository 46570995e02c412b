/*
 * Describes a parcelable curated content topic and gives out analytics helpers bound to it.
 */
package com.elvivik.socialcloud.sdk.model.core.curatedcontent

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

import org.joda.time.DateTime

@Parcelize
data class AmityCuratedContentTopic internal constructor(
        val topicId: String,
        val topicName: String,
        val refreshedAt: DateTime?,
        val poolSize: Int
) : Parcelable {

    /**
     * Each call returns a new helper that keeps only this topic.
     */
    fun analytics(): AmityCuratedContentAnalytics {
        return AmityCuratedContentAnalytics(this)
    }
}
