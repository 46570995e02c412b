package com.elvivik.socialcloud.sdk.model.social.community

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Whether members may comment on the community's stories.
 */
@Parcelize
data class AmityCommunityStorySettings(val allowComment: Boolean = true) : Parcelable
