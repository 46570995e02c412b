/*
 * Converts a content-check DTO into an AmityContentCheck, one FeedType per feed setting whose feed
 * type is recognised and whose content list is non-empty. Within each feed, the first TEXT entry
 * and the first VIDEO entry become its text and video settings; other content types are ignored.
 */
package com.syvavia.ekosdk.internal.mapper

import com.elvivik.socialcloud.sdk.model.core.content.AmityContentCheck
import com.elvivik.socialcloud.sdk.model.core.content.AmityContentFeedType
import com.elvivik.socialcloud.sdk.model.core.content.AmityContentType
import com.elvivik.socialcloud.sdk.model.core.file.AmityVideoResolution
import com.syvavia.ekosdk.internal.api.dto.ContentCheckListDto
import com.syvavia.ekosdk.internal.api.dto.ContentSettingDto

class AmityContentSettingModelMapper {

    private fun mapper(entity: ContentCheckListDto): AmityContentCheck = AmityContentCheck(
        feedTypes = entity.feedSettings.mapNotNull {
            // An unrecognised feed type or an empty content list yields null, which mapNotNull
            // drops.
            AmityContentFeedType.enumOf(it.feedType)?.getFeedTypeContentSettings(it.contentSettings)
        }
    )

    fun map(entity: ContentCheckListDto): AmityContentCheck = entity.let {
        mapper(it)
    }


    /**
     * Returning null for an empty list keeps feeds with no settings out of the result.
     */
    private fun AmityContentFeedType.getFeedTypeContentSettings(list: List<ContentSettingDto>): AmityContentCheck.FeedType? =
        if (list.isNotEmpty()) AmityContentCheck.FeedType(
            feedType = this,
            text = getTextContentSettings(list),
            video = getVideoContentSettings(list)
        ) else null

    /**
     * find returns the first TEXT entry, so later duplicates are ignored; the safe cast returns
     * null if conversion produced no TEXT value.
     */
    private fun getTextContentSettings(list: List<ContentSettingDto>): AmityContentCheck.FeedType.Content.TEXT? =
        list.find { it.contentType == AmityContentType.TEXT.apiKey }
            ?.getContentSettings() as? AmityContentCheck.FeedType.Content.TEXT


    private fun getVideoContentSettings(list: List<ContentSettingDto>): AmityContentCheck.FeedType.Content.VIDEO? =
        list.find { it.contentType == AmityContentType.VIDEO.apiKey }
            ?.getContentSettings() as? AmityContentCheck.FeedType.Content.VIDEO

    private fun ContentSettingDto.getContentSettings(): AmityContentCheck.FeedType.Content? {
        return when (AmityContentType.enumOf(contentType)) {
            // Transcode limits come from the optional transcodeConfig, and a missing autoPlay
            // falls back to false.
            AmityContentType.VIDEO -> AmityContentCheck.FeedType.Content.VIDEO(
                allowed = allowed,
                minResolution = AmityVideoResolution.enumOf(transcodeConfig?.minResolution),
                maxResolution = AmityVideoResolution.enumOf(transcodeConfig?.maxResolution),
                minDurationSeconds = minDurationSeconds,
                maxDurationSeconds = maxDurationSeconds,
                autoPlay = autoPlay ?: false
            )
            // Text settings carry only the allowed flag; any other content type maps to null.
            AmityContentType.TEXT -> AmityContentCheck.FeedType.Content.TEXT(
                allowed = allowed
            )
            else -> null
        }
    }
}
