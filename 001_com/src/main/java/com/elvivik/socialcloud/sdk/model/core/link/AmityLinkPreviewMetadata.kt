package com.elvivik.socialcloud.sdk.model.core.link

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * What a web page says about itself, for showing a preview of a link to it.
 *
 * @property url The page's url.
 * @property title The page's title, or null when it has none.
 * @property description The page's description, or null when it has none.
 * @property imageUrl The url of the page's preview image, or null when it has none.
 */
@Parcelize
data class AmityLinkPreviewMetadata(
    val url: String,
    val title: String?,
    val description: String?,
    val imageUrl: String?
) : Parcelable
