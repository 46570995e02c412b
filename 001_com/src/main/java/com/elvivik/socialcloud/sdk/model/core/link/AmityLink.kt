package com.elvivik.socialcloud.sdk.model.core.link

import com.google.gson.annotations.SerializedName

/**
 * A link in a text: the url found at [index] with [length] characters, and whether a preview of
 * it is shown.
 */
data class AmityLink(
    @SerializedName("url")
    val url: String,
    @SerializedName("index")
    val index: Int,
    @SerializedName("length")
    val length: Int,
    @SerializedName("renderPreview")
    val renderPreview: Boolean = false,
)
