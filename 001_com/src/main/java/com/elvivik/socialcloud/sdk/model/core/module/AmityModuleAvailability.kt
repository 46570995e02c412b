package com.elvivik.socialcloud.sdk.model.core.module

/**
 * The resolved on-state of a module after the dependency graph (`requires`)
 * and the enforcement mode are applied. Unless enforcement is
 * [AmityModuleEnforcementMode.ENFORCE], every module resolves [Available].
 */
sealed class AmityModuleAvailability {
    abstract val moduleKey: String

    /** The raw toggle from the module map (what was granted, before prerequisites). */
    abstract val isGranted: Boolean

    /** True when the feature may actually be used. */
    abstract val isAvailable: Boolean

    /** Usable: enforcement is not active, or the module is granted and its prerequisites are met (or there are none). */
    data class Available(
        override val moduleKey: String,
        override val isGranted: Boolean,
    ) : AmityModuleAvailability() {
        /**
         * Fixed true, so callers can branch on isAvailable without matching the subclass.
         */
        override val isAvailable = true
    }

    /** Not granted in the module map. */
    data class NotGranted(
        override val moduleKey: String,
    ) : AmityModuleAvailability() {
        override val isGranted = false
        /**
         * Produced only when the toggle is not exactly true; a key missing from the map counts
         * too.
         */
        override val isAvailable = false
    }

    /** Prerequisites from `requires` are not available, or a dependency cycle was found. */
    data class PrerequisiteUnavailable(
        override val moduleKey: String,
        override val isGranted: Boolean,
        val unsatisfied: List<String>,
    ) : AmityModuleAvailability() {
        /**
         * When resolve produces this, isGranted is true, because both the cycle branch and the
         * prerequisite branch are reached only for granted keys.
         */
        override val isAvailable = false
    }
}
