/*
 * Maps the shareable link settings JSON to the public model.
 */
package com.elvivik.socialcloud.sdk.core.data.shareablelink

import com.elvivik.socialcloud.sdk.model.core.shareablelink.AmityShareableLinkConfiguration
import com.google.gson.annotations.SerializedName

internal data class ShareableLinkConfigurationDto(
    @SerializedName("domain")
    val domain: String? = null,
    @SerializedName("patterns")
    val patterns: Map<String, String>? = null,
) {

    /**
     * A missing domain becomes an empty string and missing patterns become an empty map.
     */
    fun toModel() = AmityShareableLinkConfiguration(domain.orEmpty(), patterns.orEmpty())
}
