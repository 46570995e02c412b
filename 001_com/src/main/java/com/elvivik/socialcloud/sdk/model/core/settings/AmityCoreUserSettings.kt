package com.elvivik.socialcloud.sdk.model.core.settings

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * The network's settings for users.
 *
 * @property isPresenceEnabled Whether users' presence (online status) is enabled in the network.
 */
@Parcelize
data class AmityCoreUserSettings(val isPresenceEnabled: Boolean) : Parcelable
