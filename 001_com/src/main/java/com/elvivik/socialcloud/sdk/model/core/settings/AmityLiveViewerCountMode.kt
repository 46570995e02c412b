/*
 * Maps viewer-count display modes to the strings the API uses.
 */
package com.elvivik.socialcloud.sdk.model.core.settings

enum class AmityLiveViewerCountMode(val apiValue: String) {
    ALWAYS_SHOW("always"),
    HIDE_ENTIRELY("hidden"),
    SHOW_ABOVE_MINIMUM("above-minimum");

    companion object {
        /**
         * Unknown or null strings fall back to ALWAYS_SHOW rather than null.
         */
        fun enumOf(apiValue: String?) =
            values().firstOrNull { it.apiValue == apiValue } ?: ALWAYS_SHOW
    }
}
