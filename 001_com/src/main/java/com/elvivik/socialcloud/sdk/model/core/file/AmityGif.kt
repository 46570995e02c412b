/*
 * Holds a GIF attachment's URL with an optional width and height.
 */
package com.elvivik.socialcloud.sdk.model.core.file

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcelable code, so instances can pass through Android Bundles and
 * Intents.
 */
@Parcelize
class AmityGif(val url: String, val width: Int? = null, val height: Int? = null) : AmityAttachment, Parcelable
