package com.elvivik.socialcloud.sdk.model.core.module

/**
 * The module configuration.
 *
 * [modules] holds the raw `enabled` toggles, keyed by module key. [catalog]
 * carries the dependency graph. [availabilityOf] answers whether a module may
 * be used.
 */
data class AmityModuleSettings(
    val enforcement: AmityModuleEnforcementMode,
    val modules: Map<String, Boolean>,
    val catalog: Map<String, AmityModuleDefinition>,
) {

    /**
     * The resolved availability for a known [module]. Always reflects the
     * enforcement rule — never ignore the result.
     */
    fun availabilityOf(module: AmityModule): AmityModuleAvailability = availabilityOf(module.key)

    /**
     * The resolved availability for a module key (modelled or not).
     * A key that is absent from the map is "not granted".
     */
    fun availabilityOf(moduleKey: String): AmityModuleAvailability = resolve(moduleKey, emptySet())

    /**
     * visiting holds only the keys on the current path. Each branch gets its own new set, so a
     * prerequisite shared by two branches is not mistaken for a cycle.
     */
    private fun resolve(key: String, visiting: Set<String>): AmityModuleAvailability {
        val isGranted = modules[key] == true

        // OFF/SHADOW never block: every module reports Available.
        if (enforcement != AmityModuleEnforcementMode.ENFORCE) {
            return AmityModuleAvailability.Available(key, isGranted)
        }

        // ENFORCE + circular dependency in the catalog: break the cycle treating
        // this module as unsatisfied. Guarantees no infinite recursion.
        if (key in visiting) {
            // The key was added to visiting only after it passed the grant check, so it is granted
            // here.
            return AmityModuleAvailability.PrerequisiteUnavailable(
                moduleKey = key,
                isGranted = isGranted,
                unsatisfied = catalog[key]?.requires.orEmpty(),
            )
        }

        // Ungranted modules stop here and never recurse into their prerequisites.
        if (!isGranted) {
            return AmityModuleAvailability.NotGranted(key)
        }

        // Unsatisfied when requires is non-empty AND none of its
        // prerequisites resolves available. Recursion checks resolved
        // availability, not bare isGranted.
        val requires = catalog[key]?.requires.orEmpty()
        if (requires.isEmpty()) {
            return AmityModuleAvailability.Available(key, isGranted = true)
        }

        // Example: A requires [B, C], B is ungranted, and C is granted with no requires. B
        // resolves NotGranted and C resolves Available, so A is Available. any stops at the first
        // available prerequisite.
        val anyAvailable = requires.any { prereq -> resolve(prereq, visiting + key).isAvailable }
        return if (anyAvailable) {
            AmityModuleAvailability.Available(key, isGranted = true)
        } else {
            AmityModuleAvailability.PrerequisiteUnavailable(key, isGranted = true, unsatisfied = requires)
        }
    }
}
