/*
 * Stores the social feature settings in the "social_settings" Room table. Unless settingId is
 * changed, every instance uses the same constant key, so the table is meant to hold a single
 * settings row.
 */
package com.syvavia.ekosdk.internal

import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.elvivik.socialcloud.sdk.model.chat.settings.AmityMembershipAcceptanceType
import com.syvavia.ekosdk.EkoObject

@Entity(tableName = "social_settings")
class SocialSettingsEntity : EkoObject() {

    /**
     * The constant default gives every new instance the same primary key value.
     */
    @PrimaryKey
    @NonNull
    var settingId = SOCIAL_SETTINGS_ID

    var enabled = false

    var allowAllUserToCreateStory = false

    @NonNull
    var membershipAcceptance = AmityMembershipAcceptanceType.AUTOMATIC.value

    /**
     * Defaults to true, unlike the other boolean settings, which default to false.
     */
    var isAllowEditCommentWhenReviewingEnabled: Boolean = true

    override fun getId(): String {
        return settingId
    }

    companion object {
        const val SOCIAL_SETTINGS_ID = "SOCIAL_SETTINGS_ID"
    }
}
