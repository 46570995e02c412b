package com.elvivik.socialcloud.sdk.model.core.module

/** How a module controls behaviour. */
enum class AmityModuleKind(val value: String) {
    /** Module has its own API surface. */
    API("api"),

    /** Module has no dedicated API; it is controlled through settings. */
    SETTING("setting"),

    /** A kind this SDK version does not know about. */
    UNKNOWN("unknown");

    companion object {
        /**
         * Null or an unrecognised kind maps to UNKNOWN instead of failing, so newer kinds still
         * parse.
         */
        fun from(value: String?): AmityModuleKind =
            values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}
