package com.elvivik.socialcloud.sdk.model.core.producttag

/**
 * The products tagged on each attachment of a post, by the attachment's file id.
 */
data class AmityAttachmentProductTags(
    val tags: Map<String, List<AmityProductTag.Media>>,
)
