/*
 * Records a source's state change: optional previous value, required new value, optional detail.
 */
package com.elvivik.socialcloud.sdk.model.core.network

data class AmityNetworkStateChange(
    val source: String,
    val from: String? = null,
    val to: String,
    val detail: String? = null,
)
