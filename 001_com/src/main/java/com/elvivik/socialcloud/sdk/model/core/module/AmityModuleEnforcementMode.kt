package com.elvivik.socialcloud.sdk.model.core.module

/**
 * How module entitlement is applied when resolving availability.
 */
enum class AmityModuleEnforcementMode(val value: String) {
    /** Never blocks: every module resolves available. */
    OFF("off"),

    /** Resolves like [OFF]: every module resolves available. */
    SHADOW("shadow"),

    /** Availability follows the grants and the prerequisites in the catalog. */
    ENFORCE("enforce");

    /**
     * Matching is exact and case-sensitive; null or a value like "Enforce" falls back to OFF,
     * which disables enforcement.
     */
    companion object {
        /** Parses the wire value. Unknown or missing → [OFF]. */
        fun from(value: String?): AmityModuleEnforcementMode =
            values().firstOrNull { it.value == value } ?: OFF
    }
}
