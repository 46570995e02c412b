package com.elvivik.socialcloud.sdk.model.core.settings

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * A data class representing the settings for the "For You" feed.
 *
 * @property enabled Indicates whether the "For You" feed is enabled or disabled.
 */
@Parcelize
data class AmityForYouFeedSetting(val enabled: Boolean): Parcelable
