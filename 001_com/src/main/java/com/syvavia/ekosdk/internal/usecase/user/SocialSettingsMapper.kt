/*
 * Converts a stored social settings entity into the public AmitySocialSettings model as an RxJava
 * Function, so it can be passed straight to map.
 */
package com.syvavia.ekosdk.internal.usecase.user

import com.elvivik.socialcloud.sdk.model.chat.settings.AmityMembershipAcceptanceType
import com.elvivik.socialcloud.sdk.model.chat.settings.AmitySocialSettings
import com.elvivik.socialcloud.sdk.model.chat.settings.AmitySocialStorySettings
import com.syvavia.ekosdk.internal.SocialSettingsEntity
import io.reactivex.rxjava3.functions.Function

internal object SocialSettingsMapper : Function<SocialSettingsEntity, AmitySocialSettings> {

    override fun apply(entity: SocialSettingsEntity): AmitySocialSettings {

        // Story settings carry only allowAllUserToCreateStory, and the raw membershipAcceptance
        // value is turned into an enum by AmityMembershipAcceptanceType.enumOf.
        return AmitySocialSettings(
            isEnabled = entity.enabled,
            story = AmitySocialStorySettings(entity.allowAllUserToCreateStory),
            membershipAcceptance = AmityMembershipAcceptanceType.enumOf(entity.membershipAcceptance)
        )
    }
}
