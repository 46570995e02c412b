package com.elvivik.socialcloud.sdk.model.core.widget

/**
 * The envelope of one widget request.
 *
 * @param coreVersion the widget core version the app renders.
 * @param locale the locale the content is wanted in.
 * @param tz the app's time zone id.
 * @param cursor the token of the page to fetch; null for the first page.
 * @param etag the ETag of the copy the app holds, so an unchanged widget answers NotModified.
 */
data class AmityWidgetCall(
    val coreVersion: String,
    val locale: String? = null,
    val tz: String? = null,
    val cursor: String? = null,
    val etag: String? = null,
)
