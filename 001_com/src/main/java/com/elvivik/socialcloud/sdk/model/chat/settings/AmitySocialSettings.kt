/*
 * Holds a parcelable, read-only snapshot of social settings: an enabled flag, story settings, a
 * membership acceptance type and a flag for editing comments while reviewing. Each value is read
 * through its own getter.
 */
package com.elvivik.socialcloud.sdk.model.chat.settings

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * Parcelize writes and reads the four constructor properties in order, so the parcel layout
 * follows this constructor.
 */
@Parcelize
data class AmitySocialSettings internal constructor(private val isEnabled: Boolean,
                                                    private val story: AmitySocialStorySettings,
                                                    private val membershipAcceptance: AmityMembershipAcceptanceType,
                                                    private val isAllowEditCommentWhenReviewingEnabled: Boolean = true) : Parcelable {

    fun isEnabled(): Boolean {
        return isEnabled
    }

    fun getStorySettings(): AmitySocialStorySettings {
        return story
    }

    fun getMembershipAcceptanceType(): AmityMembershipAcceptanceType {
        return membershipAcceptance
    }

    /**
     * Returns true unless false was passed at construction, because the constructor defaults this
     * flag to true.
     */
    fun isAllowEditCommentWhenReviewingEnabled(): Boolean {
        return isAllowEditCommentWhenReviewingEnabled
    }
}
