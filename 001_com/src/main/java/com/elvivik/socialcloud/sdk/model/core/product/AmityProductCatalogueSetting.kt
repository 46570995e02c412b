package com.elvivik.socialcloud.sdk.model.core.product

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * The network's product catalogue setting.
 *
 * @property enabled Whether the product catalogue (and tagging products in content) is enabled.
 */
@Parcelize
data class AmityProductCatalogueSetting(val enabled: Boolean) : Parcelable
