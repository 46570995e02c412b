package com.elvivik.socialcloud.sdk.model.core.shareablelink

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * How the network's shareable links are built.
 *
 * @property domain The base of every shareable link, e.g. `https://example.com`.
 * @property patterns The path pattern per kind of content (such as `post`, `community`, `user`),
 * e.g. `/post/{postId}`, to be appended to [domain].
 */
@Parcelize
data class AmityShareableLinkConfiguration(
    val domain: String,
    val patterns: Map<String, String>
) : Parcelable
