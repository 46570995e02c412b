package com.elvivik.socialcloud.sdk.model.chat.settings

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Whether every user may create stories, not only moderators.
 */
@Parcelize
data class AmitySocialStorySettings internal constructor(
    val allowAllUserToCreateStory: Boolean
) : Parcelable
