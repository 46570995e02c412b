package com.syvavia.ekosdk

import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags

/**
 * An entity that carries tags.
 */
interface TaggedEkoObject {
    var tags: AmityTags
}
