/*
 * Base for boundary callbacks that carry tags to include and exclude, passing pageSize to
 * EkoBoundaryCallback.
 */
package com.syvavia.ekosdk.internal.data.boundarycallback

import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags

internal abstract class EkoWithTagBoundaryCallback<EKO_OBJECT : Any>(val includingTags: AmityTags, val excludingTags: AmityTags, pageSize: Int) : EkoBoundaryCallback<EKO_OBJECT>(pageSize)
