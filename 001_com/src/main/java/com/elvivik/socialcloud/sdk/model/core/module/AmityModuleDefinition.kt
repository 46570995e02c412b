package com.elvivik.socialcloud.sdk.model.core.module

/** One module-map entry. */
data class AmityModuleDefinition(
    val label: String,
    val kind: AmityModuleKind,
    /** Prerequisite module keys; at least one must resolve available for this module to be available. */
    val requires: List<String>,
)
