package com.elvivik.socialcloud.sdk.core.engine.analytics

/**
 * The kind of content an analytics event is about; [apiKey] is the name the server knows it by.
 */
enum class AnalyticsEventContentType(val apiKey: String) {
    POST("post"),
    STORY("story"),
    CURATED_CONTENT_POST("curated_content_post"),
    CURATED_CONTENT_WIDGET("curated_content_widget"),
}
