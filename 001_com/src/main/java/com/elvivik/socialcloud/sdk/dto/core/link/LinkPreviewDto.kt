package com.elvivik.socialcloud.sdk.dto.core.link

import com.elvivik.socialcloud.sdk.model.core.link.AmityLinkPreviewMetadata
import com.google.gson.annotations.SerializedName

/**
 * What the server read from the page: its title, description and image, each null when the page
 * has none, and the url the page was fetched from.
 */
internal data class LinkPreviewDto(
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("image")
    val image: String? = null,
) {

    fun toModel(requestedUrl: String) = AmityLinkPreviewMetadata(url ?: requestedUrl, title, description, image)
}
