package com.elvivik.socialcloud.sdk.model.core.widget

/**
 * The answer to a widget request.
 */
sealed class AmityWidgetResponse {

    /** The server answered 204: there is nothing to show. */
    object NoContent : AmityWidgetResponse()

    /** The server answered 304: the copy named by the request's ETag is still current. */
    object NotModified : AmityWidgetResponse()

    /** The widget as raw JSON, with the ETag to send next time, if the server gave one. */
    data class Body(val json: String, val etag: String?) : AmityWidgetResponse()
}
