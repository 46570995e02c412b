package com.elvivik.socialcloud.sdk.model.social.post

import com.elvivik.socialcloud.sdk.model.core.producttag.AmityProductTag

/**
 * A class representing data of [AmityPost] attachment.
 *
 * @property [fileId] The unique file ID of the media.
 * @property [type] The type of media.
 * @property [displayMode] The display mode of the media.
 * @property [isMuted] A flag indicating if the media is muted or not.
 * @property [productTags] Resources associated with the variants within a product.
 * @property [url] The URL of the media.
 * @property [width] The width of the media.
 * @property [height] The height of the media.
 */
data class AmityPostAttachment(
    var fileId: String? = null,
    var type: String,
    var displayMode: String? = null,
    var isMuted: Boolean? = null,
    var productTags: List<AmityProductTag.Media>? = null,
    var url: String? = null,
    var width: Int? = null,
    var height: Int? = null,
)
