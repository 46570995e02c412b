/*
 * Holds per-feed-type content rules as a parcelable list, with one lookup per feed type. Each
 * FeedType entry carries optional text, video and clip rules, and the clip rules reuse the VIDEO
 * shape.
 */
package com.elvivik.socialcloud.sdk.model.core.content

import android.os.Parcelable
import com.elvivik.socialcloud.sdk.model.core.file.AmityVideoResolution
import kotlinx.parcelize.Parcelize

@Parcelize
data class AmityContentCheck(
    private val feedTypes: List<FeedType> = listOf()
) : Parcelable {

    /**
     * find returns the first entry whose feedType matches, or null when none does, so any later
     * duplicates for the same type are ignored.
     */
    fun post() = feedTypes.find { it.feedType == AmityContentFeedType.POST }
    fun message() = feedTypes.find { it.feedType == AmityContentFeedType.MESSAGE }
    fun story() = feedTypes.find { it.feedType == AmityContentFeedType.STORY }
    fun clip() = feedTypes.find { it.feedType == AmityContentFeedType.CLIP }

    @Parcelize
    data class FeedType(
        val feedType: AmityContentFeedType,
        val text: Content.TEXT? = null,
        val video: Content.VIDEO? = null,
        val clip: Content.VIDEO? = null,
    ) : Parcelable {

        /**
         * The sealed class limits rule kinds to TEXT and VIDEO.
         */
        sealed class Content : Parcelable {

            @Parcelize
            data class TEXT(val allowed: Boolean) : Content()

            @Parcelize
            data class VIDEO(
                val allowed: Boolean,
                val minResolution: AmityVideoResolution?,
                val maxResolution: AmityVideoResolution?,
                val minDurationSeconds: Int?,
                val maxDurationSeconds: Int?,
                val autoPlay: Boolean = false,
            ) : Content()
        }
    }
}
