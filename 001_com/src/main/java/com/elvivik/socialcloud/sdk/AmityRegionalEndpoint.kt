/*
 * Exposes only the regional HTTP addresses under shorter names.
 */
package com.elvivik.socialcloud.sdk

object AmityRegionalEndpoint {

    const val SG = SG_HTTP_ENDPOINT
    const val EU = EU_HTTP_ENDPOINT
    const val US = US_HTTP_ENDPOINT
}
